/*
 * Robolectric tests drive the community screens against a local backend, tapping real views and
 * then checking both what the screen shows and what the server returns as JSON. Most tests sign in
 * as customer 10001 and open a topic detail, a user page, a likers' list or a fans or following
 * list. The private helpers near the end build the same Intent extras the app's own screens send.
 * The row helper polls a list until a row shows the given text, so every list check first waits
 * for the asynchronous load. Tests change comments, topics and follows on the server, and their
 * expected counts assume the seed described on MY_TOPIC.
 */
package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.HisTopicAdapter;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Community jobs around a topic and its people: reply from My Center, delete my comment, delete
 * my topic, share, who liked, follow, a user's page, fans and following.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /** Seed: the demo user's topic 3 has comments 1 (阿May), 2 (mine), 4 (丽丽) and likes by 阿May and 丽丽. */
    private static final String MY_TOPIC = "3";

    @Before
    public void setUp() throws Exception {
        // Runs before every test. Counts such as the two likes and three comments on topic 3 only
        // hold if each test starts from the seeded data.
        Host.start();
    }

    /** A reply from My Center's comments tab reaches the topic, answering the comment. */
    @Test
    public void replyFromMyCenter() throws Exception {
        // Signing in makes the demo user 10001 the author of every reply and deletion that
        // follows.
        Host.signIn();
        HomeActivity home = Host.openHome();
        // The bottom menu switches to My Center, and the second tap opens its comments tab, whose
        // rows carry their own reply buttons.
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        Host.tap(home.findViewById(R.id.rl_tab_mc_revert));
        // row waits for the tab's list to load and returns the first laid-out child showing this
        // comment text.
        View row = row(home.findViewById(R.id.lv_mc_tab_revert), "已下单，谢谢");
        // The row's reply button does not post anything. It only starts the reply screen.
        Host.tap(row.findViewById(R.id.bt_revert_reply));
        // The started intent carries the commenter's name, the answered comment's id as revertId
        // and the topic id, so the reply screen needs no lookup of its own.
        Intent open = Host.started();
        assertEquals(TopicRevertActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("丽丽", open.getStringExtra("username"));
        assertEquals("4", open.getStringExtra("revertId"));
        assertEquals(MY_TOPIC, open.getStringExtra("topicId"));

        // Launching the captured intent gives the reply screen exactly the extras My Center put
        // in.
        TopicRevertActivity reply = Host.launch(open);
        EditText input = reply.findViewById(R.id.et_topic_revert_input);
        // The hint is built from the topic_reply format string with the commenter's name, which
        // shows that the username extra reached the screen.
        assertEquals(reply.getString(R.string.topic_reply, "丽丽"), input.getHint().toString());
        // Input made only of spaces counts as empty. The screen must toast and stay open, so the
        // text is trimmed before the empty check.
        input.setText("   ");
        Host.tap(reply.findViewById(R.id.bt_topic_revert_send));
        assertEquals(reply.getString(R.string.topic_say_something), Host.toast());
        assertFalse(reply.isFinishing());

        // The surrounding spaces are stripped before sending, as the stored message checked below
        // shows.
        input.setText(" 不客气，用完记得回购 ");
        Host.tap(reply.findViewById(R.id.bt_topic_revert_send));
        // A successful send finishes the reply screen before the success toast is read.
        assertTrue(Host.waitFor(reply::isFinishing));
        assertEquals("回复成功", Host.toast());
        // The new reply is taken as the last element of revertList, so this check depends on the
        // server listing comments in posting order.
        JsonObject last = last(reverts(MY_TOPIC));
        assertEquals("不客气，用完记得回购", last.get("message").getAsString());
        // customer_id is the signed-in user, and p_id ties the reply to comment 4, the one
        // answered.
        assertEquals("10001", last.get("customer_id").getAsString());
        assertEquals("4", last.get("p_id").getAsString());
    }

    /** Only my own comment offers deletion on a long press; deleting it removes it here and on the server. */
    @Test
    public void deleteMyComment() throws Exception {
        Host.signIn();
        // detail returns only once the author's name is filled in, so the comment list is being
        // loaded by then.
        TopicDetailUserActivity detail = detail(MY_TOPIC);
        AdapterView<?> comments = detail.findViewById(R.id.listview_topic_detail_revert);
        String deleteHint = detail.getString(R.string.topic_delete_revert_hint);

        // A comment by another user is long-pressed first. Any sheet that appears must not offer
        // the delete hint.
        row(comments, "看起来效果不错").findViewById(R.id.rl_revert_item).performLongClick();
        // The always-true condition only gives pending UI work a turn before the current dialog is
        // inspected.
        Host.waitFor(() -> true);
        assertFalse("no sheet for someone else's comment", Host.texts(Host.dialog()).contains(deleteHint));

        // Comment 2 is the signed-in user's own in the seed. deleteComment long-presses it and
        // confirms.
        deleteComment(detail, "商城里就有哦");
        assertTrue(Host.waitFor(() -> detail.getString(R.string.hint_delete_succ).equals(Host.toast())));
        // Three seeded comments minus the deleted one leave the counter at 2.
        assertEquals("2", ((TextView) detail.findViewById(R.id.tv_topic_reverts)).getText().toString());
        assertFalse(Host.texts(comments).contains("商城里就有哦"));
        // The server-side check walks every remaining comment, so a deletion that only changed the
        // screen would fail here.
        for (JsonElement r : reverts(MY_TOPIC)) {
            assertFalse("server still holds it", "2".equals(r.getAsJsonObject().get("id").getAsString()));
        }
    }

    /** The author deletes a topic from its detail; the screen closes and the server forgets it. */
    @Test
    public void deleteMyTopic() throws Exception {
        Host.signIn();
        // Topic 1 belongs to another user, so its author-only "more" entry must be GONE rather
        // than merely disabled.
        TopicDetailUserActivity other = detail("1");
        assertEquals("no delete on another's topic", View.GONE, other.findViewById(R.id.iv_topic_more).getVisibility());

        TopicDetailUserActivity detail = detail(MY_TOPIC);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_topic_more).getVisibility());
        // Deleting goes through the "more" icon and its sheet. A successful delete closes the
        // detail screen.
        deleteTopic(detail);
        assertTrue(Host.waitFor(detail::isFinishing));
        assertEquals(detail.getString(R.string.hint_delete_succ), Host.toast());
        // type 1 with userId 10001 asks for that user's own topics. After deleting topic 3 the
        // total must drop to 0.
        JsonObject mine = Host.api("getTopicList", "type", "1", "userId", "10001");
        assertEquals(0, mine.get("totalRow").getAsInt());
    }

    /** A recommended topic is shared through the share sheet with its text and web link. */
    @Test
    public void shareTopic() throws Exception {
        // No sign-in happens here, so sharing works while signed out.
        TopicDetailUserActivity plain = detail(MY_TOPIC);
        // The share icon is shown only for recommended topics. Topic 3 is not recommended and
        // topic 1 is.
        assertEquals("no share for a topic not recommended", View.GONE, plain.findViewById(R.id.iv_tb_right).getVisibility());

        TopicDetailUserActivity detail = detail("1");
        Host.tap(detail.findViewById(R.id.iv_tb_right));
        // The tap starts a chooser rather than the send itself, so the actual ACTION_SEND intent
        // is unwrapped from EXTRA_INTENT.
        Intent chooser = Host.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the topic's own text, then one space, then the topic's web link with
        // topicId and faceNum as query parameters.
        assertEquals("#洁面#早晚都在用这款洗面奶，泡沫细腻，洗完不紧绷。 http://www.mall.example/topic/userTopic?topicId=1&faceNum=7",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The likers of a topic, newest first, with follow buttons; signed out the list asks to sign in. */
    @Test
    public void whoLikedTopic() throws Exception {
        // Opened while signed out, the likers' screen toasts hint_login and starts the sign-in
        // screen at once.
        TopicDetailLikeActivity signedOut = Host.launch(likersOf(MY_TOPIC));
        assertEquals(signedOut.getString(R.string.hint_login), Host.toast());
        Intent signIn = Host.started();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        // Cancelling sign-in must finish the likers' screen instead of leaving an empty list.
        shadowOf(signedOut).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue("closes when not signed in", signedOut.isFinishing());

        Host.signIn();
        TopicDetailUserActivity detail = detail(MY_TOPIC);
        // The like count "2" comes from the seed, formatted through the topic_detail_likes string.
        assertEquals(detail.getString(R.string.topic_detail_likes, "2"),
                ((TextView) detail.findViewById(R.id.tv_topic_detail_likes_size)).getText().toString());
        // Tapping the likes strip opens the likers' list for the same topic id.
        Host.tap(detail.findViewById(R.id.ll_topic_detail_likes));
        Intent open = Host.started();
        assertEquals(TopicDetailLikeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(MY_TOPIC, open.getStringExtra("topicId"));

        TopicDetailLikeActivity likers = Host.launch(open);
        AdapterView<?> list = likers.findViewById(R.id.lv_topic_like);
        // This wait makes sure the list has loaded before its first child is read.
        row(list, "阿May");
        assertTrue(Host.texts(likers.getWindow().getDecorView()).contains(likers.getString(R.string.topic_like_list)));
        // Child 0 is the newer of the two likers, because the list is ordered newest first.
        assertEquals("丽丽", ((TextView) list.getChildAt(0).findViewById(R.id.tv_topic_like_name)).getText().toString());
        // The signed-in user already follows this liker in the seed, so the button starts out as
        // add_followed.
        assertEquals(likers.getString(R.string.add_followed), buttonText(row(list, "丽丽"), R.id.bt_topic_like_attention));

        // Following the other liker changes only that row's button, which is polled because the
        // request is asynchronous.
        Host.tap(row(list, "阿May").findViewById(R.id.bt_topic_like_attention));
        assertTrue(Host.waitFor(() -> likers.getString(R.string.add_followed)
                .equals(buttonText(row(list, "阿May"), R.id.bt_topic_like_attention))));
        // Tapping the row body, not its button, opens that liker's user page by customer id.
        Host.tap(row(list, "阿May").findViewById(R.id.ll_topic_like_item));
        Intent page = Host.started();
        assertEquals(YoixiPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("10004", page.getStringExtra("customer_id"));
    }

    /** The detail's follow button follows the author and unfollows again; signed out it asks to sign in. */
    @Test
    public void followAndUnfollow() throws Exception {
        TopicDetailUserActivity signedOut = detail("2");
        // While signed out, the follow button must not send a request. It toasts and starts
        // sign-in instead.
        Host.tap(signedOut.findViewById(R.id.tbt_topic_follow));
        assertEquals(signedOut.getString(R.string.hint_login), Host.toast());
        assertEquals(SignInActivity.class.getName(), Host.started().getComponent().getClassName());

        Host.signIn();
        // The references are final so that the polling lambdas below can read them.
        final TopicDetailUserActivity detail = detail("2");
        final TextView follow = detail.findViewById(R.id.tbt_topic_follow);
        assertEquals(detail.getString(R.string.add_follow), follow.getText().toString());
        Host.tap(follow);
        // After following, the button shows add_followed and is also marked selected, which drives
        // its look.
        assertTrue(Host.waitFor(() -> detail.getString(R.string.add_followed).equals(follow.getText().toString())));
        assertTrue(follow.isSelected());
        // author reads the server's view with the user's token. anum, the author's fan count, goes
        // from 0 to 1, and isAttention 1 marks that this user follows her.
        assertEquals(1, author(detail).get("anum").getAsInt());
        assertEquals(1, author(detail).get("isAttention").getAsInt());

        // A second tap on the same button unfollows, and the server's fan count returns to 0.
        Host.tap(follow);
        assertTrue(Host.waitFor(() -> detail.getString(R.string.add_follow).equals(follow.getText().toString())));
        assertEquals(0, author(detail).get("anum").getAsInt());
    }

    /** An author's page from the topic: header, counts, topics; following there comes back to the topic. */
    @Test
    public void usersPage() throws Exception {
        Host.signIn();
        TopicDetailUserActivity detail = detail("2");
        // The author header opens that author's user page, keyed by customer_id 10004.
        Host.tap(detail.findViewById(R.id.rl_topic_group));
        Intent open = Host.started();
        assertEquals(YoixiPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("10004", open.getStringExtra("customer_id"));

        final YoixiPageActivity page = Host.launch(open);
        final TextView fans = page.findViewById(R.id.tv_yoixi_fans);
        // The profile arrives asynchronously. The name appearing marks it as loaded before the
        // counts are read.
        assertTrue(Host.waitFor(() -> "阿May".contentEquals(((TextView) page.findViewById(R.id.tv_yoixi_user_name)).getText())));
        assertEquals("0", fans.getText().toString());
        // The author has no fans yet and follows two users in the seed.
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_yoixi_follow)).getText().toString());
        final ListView list = page.findViewById(R.id.pull_zoom_listview);
        // HisTopicAdapter puts three topics in a row, so two topics fill one row. The ListView
        // holds it inside a HeaderViewListAdapter, which has to be unwrapped first.
        assertTrue("her two topics, one row of three", Host.waitFor(() -> {
            ListAdapter shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            return shown instanceof HisTopicAdapter && shown.getCount() == 1;
        }));

        // With zero fans, tapping the fans count shows a tip and opens no list.
        Host.tap(page.findViewById(R.id.ll_yoixi_fans));
        assertEquals(page.getString(R.string.yoixi_page_fans_count_tip), Host.toast());
        assertNull("no list for no fans", Host.nextStarted());

        Button followButton = page.findViewById(R.id.bt_yoixi_add_follow);
        assertEquals(page.getString(R.string.add_follow), followButton.getText().toString());
        Host.tap(followButton);
        // Following from the page raises the shown fan count from 0 to 1 once the request returns.
        assertTrue(Host.waitFor(() -> "1".contentEquals(fans.getText())));
        assertEquals(page.getString(R.string.add_followed), followButton.getText().toString());

        // The following count is not zero, so it opens the list with typeFlag 1 (following) for
        // this user.
        Host.tap(page.findViewById(R.id.ll_yoixi_follow));
        Intent following = Host.started();
        assertEquals(FansConcernActivity.class.getName(), following.getComponent().getClassName());
        assertEquals(1, following.getIntExtra("typeFlag", -1));
        assertEquals("10004", following.getStringExtra("customerId"));

        page.onBackPressed();
        // The page's result is handed back to the detail screen that started it, so the detail's
        // follow button picks up the follow made on the page.
        Host.returnResult(detail, open, page);
        assertEquals(detail.getString(R.string.add_followed),
                ((TextView) detail.findViewById(R.id.tbt_topic_follow)).getText().toString());
    }

    /** My fans and my following from My Center; unfollowing in my own list reloads it, down to the empty page. */
    @Test
    public void followersAndFollowing() throws Exception {
        // The fans list signed out starts sign-in right away. The toast checked below comes only
        // after the cancelled result.
        FansConcernActivity signedOut = Host.launch(fansList(0, "10001"));
        Intent signIn = Host.started();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(signedOut).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(signedOut.getString(R.string.hint_login), Host.toast());

        Host.signIn();
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        // My Center's fans entry opens the list with typeFlag 0 for the signed-in user.
        Host.tap(home.findViewById(R.id.ll_mc_fans));
        Intent open = Host.started();
        assertEquals(0, open.getIntExtra("typeFlag", -1));
        assertEquals("10001", open.getStringExtra("customerId"));
        FansConcernActivity fans = Host.launch(open);
        AdapterView<?> fanRows = fans.findViewById(R.id.lv_aty_fans_concern);
        // Each fan row shows that user's post count and fan count in one line.
        assertTrue(Host.texts(row(fanRows, "阿May")).contains("2 帖子 | 0 粉丝"));
        assertTrue(Host.texts(row(fanRows, "丽丽")).contains("2 帖子 | 2 粉丝"));
        assertEquals(fans.getString(R.string.fans_concern_fans),
                ((TextView) fans.findViewById(R.id.tv_tb_title)).getText().toString());

        // The home activity is still alive, so its following entry can be tapped next.
        // launchStarted opens whatever that tap started.
        Host.tap(home.findViewById(R.id.ll_mc_follow));
        FansConcernActivity following = Host.launchStarted();
        assertEquals(following.getString(R.string.fans_concern_attention),
                ((TextView) following.findViewById(R.id.tv_tb_title)).getText().toString());
        final AdapterView<?> rows = following.findViewById(R.id.lv_aty_fans_concern);
        // Both seeded follows must be listed before one is removed.
        row(rows, "官方小编");
        // In the user's own following list the row button unfollows. The list then toasts
        // qx_attention and reloads without that user.
        Host.tap(row(rows, "丽丽").findViewById(R.id.item_fans_concern_attention));
        assertTrue(Host.waitFor(() -> following.getString(R.string.qx_attention).equals(Host.toast())));
        assertTrue(Host.waitFor(() -> !Host.texts(rows).contains("丽丽")));
        // The server confirms that one follow remains.
        JsonObject server = Host.api("getmyAttentionDetailUrl", "customerId", "10001");
        assertEquals(1, server.get("totalRow").getAsInt());
        // Unfollowing the last one leaves the empty page.
        Host.tap(row(rows, "官方小编").findViewById(R.id.item_fans_concern_attention));
        assertTrue(Host.waitFor(() -> !Host.texts(rows).contains("官方小编")));
        // Removing the last follow leaves no rows, and the error page is shown in place of the
        // list.
        assertTrue(following.findViewById(R.id.aty_fans_error_page).isShown());
    }

    /** Rules of deletion: deleting a comment or a topic the server no longer holds fails and keeps it on screen. */
    @Test
    public void deletingWhatIsGoneFails() throws Exception {
        Host.signIn();
        // Two detail screens of the same topic are opened. The second keeps its own copy of the
        // list after the first deletes from it.
        final TopicDetailUserActivity first = detail(MY_TOPIC);
        final TopicDetailUserActivity stale = detail(MY_TOPIC);
        deleteComment(first, "商城里就有哦");
        assertTrue(Host.waitFor(() -> first.getString(R.string.hint_delete_succ).equals(Host.toast())));
        // Deleting comment 2 again from the stale screen must fail and leave its row on screen.
        deleteComment(stale, "商城里就有哦");
        assertTrue(Host.waitFor(() -> stale.getString(R.string.hint_delete_fail).equals(Host.toast())));
        assertTrue(Host.texts(stale.findViewById(R.id.listview_topic_detail_revert)).contains("商城里就有哦"));

        deleteTopic(first);
        assertTrue(Host.waitFor(first::isFinishing));
        // The topic is already gone, so the stale screen's delete fails and the screen stays open.
        deleteTopic(stale);
        assertTrue(Host.waitFor(() -> stale.getString(R.string.hint_delete_fail).equals(Host.toast())));
        assertFalse(stale.isFinishing());
    }

    /** My Center reply rules: the reply screen counts down from 140 and cuts there; a failed reply keeps the text; a tap outside closes. */
    @Test
    public void replyScreenLimitAndFailure() throws Exception {
        Host.signIn();
        // As My Center's comments tab opens it.
        TopicRevertActivity reply = Host.launch(new Intent(RuntimeEnvironment.getApplication(), TopicRevertActivity.class)
                .putExtra("username", "丽丽").putExtra("revertId", "4").putExtra("topicId", MY_TOPIC));
        EditText input = reply.findViewById(R.id.et_topic_revert_input);
        TextView left = reply.findViewById(R.id.tv_topic_revert_text_count);
        // The counter shows the characters left out of 140.
        assertEquals("140", left.getText().toString());
        input.setText("谢谢你的评论");
        // Six characters leave 140 - 6 = 134.
        assertEquals("134", left.getText().toString());
        // A leading space plus 150 characters makes 151. The field keeps only 140 of them, and the
        // counter shows 0.
        input.setText(" " + "好".repeat(150));
        assertEquals(140, input.length());
        assertEquals("0", left.getText().toString());

        // Deleting the topic from another screen makes the next send fail on the server.
        TopicDetailUserActivity detail = detail(MY_TOPIC);
        deleteTopic(detail);
        assertTrue(Host.waitFor(detail::isFinishing));
        Host.tap(reply.findViewById(R.id.bt_topic_revert_send));
        // A failed send shows http_default, keeps the reply screen open and keeps all 140
        // characters for another try.
        assertTrue(Host.waitFor(() -> reply.getString(R.string.http_default).equals(Host.toast())));
        assertFalse(reply.isFinishing());
        assertEquals(140, input.length());

        // The area outside the input closes the reply screen.
        Host.tap(reply.findViewById(R.id.view_topic_revert));
        assertTrue(reply.isFinishing());
    }

    /** Rules of the likers' list: a topic without likes offers no likers' list; on an ended login the list asks to sign in, then loads. */
    @Test
    public void likersListRules() throws Exception {
        Host.signIn();
        // Topic 4 has no likes. Its likes strip is disabled and shows the hint text instead.
        TopicDetailUserActivity unliked = detail("4");
        assertFalse(unliked.findViewById(R.id.ll_topic_detail_likes).isEnabled());
        assertEquals(View.VISIBLE, unliked.findViewById(R.id.tv_topic_detail_likes_hint).getVisibility());

        // Logging out on the server with the app's own token ends the session there, while the app
        // still believes it is signed in.
        Host.api("logout", "freetoken", UserInfoUtil.getUserToken(unliked));
        final TopicDetailLikeActivity likers = Host.launch(likersOf(MY_TOPIC));
        // The first request with the ended token toasts hint_login_failure and clears the app's
        // login state.
        assertTrue(Host.waitFor(() -> likers.getString(R.string.hint_login_failure).equals(Host.toast())));
        assertFalse("signed out here too", UserInfoUtil.getUserLoginState(likers));
        // This time sign-in is started for a result, so the likers' screen can decide what to do
        // when it returns.
        ShadowActivity.IntentForResult signIn = shadowOf(likers).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        Host.signIn();
        // After signing in again, result code 1 from sign-in makes the list load instead of
        // closing.
        shadowOf(likers).receiveResult(signIn.intent, 1, null);
        row(likers.findViewById(R.id.lv_topic_like), "阿May");
        assertFalse(likers.isFinishing());
    }

    /** User-page rules: my own page has no follow button; the avatar opens large; no following says so; an ended login closes the page. */
    @Test
    public void userPageRules() throws Exception {
        Host.signIn();
        // page returns only once the profile name is shown, so visibility is checked on loaded
        // data.
        final YoixiPageActivity mine = page("10001", "小美");
        // On the user's own page the follow button is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.bt_yoixi_add_follow).getVisibility());
        Host.tap(mine.findViewById(R.id.iv_yoixi_user_avatar));
        Intent avatar = Host.started();
        assertEquals(YoixiImageActivity.class.getName(), avatar.getComponent().getClassName());
        // The large image uri is the server address from the freegoumall.srvAddr system property
        // plus the avatar path.
        assertEquals(System.getProperty("freegoumall.srvAddr") + "/pic/face1.png", avatar.getStringExtra("uri"));

        YoixiPageActivity editor = page("10002", "官方小编");
        // This user follows nobody, so the following count shows a tip and opens nothing.
        Host.tap(editor.findViewById(R.id.ll_yoixi_follow));
        assertEquals(editor.getString(R.string.yoixi_page_att_count_tip), Host.toast());
        assertNull(Host.nextStarted());

        // This ends the session on the server only. The app still holds the token.
        Host.api("logout", "freetoken", UserInfoUtil.getUserToken(mine));
        final YoixiPageActivity expired = Host.launch(pageOf("10003"));
        assertTrue(Host.waitFor(() -> expired.getString(R.string.hint_login_failure).equals(Host.toast())));
        // The profile asks for sign-in with request code 0; its topic list opens a plain, equal one too.
        final ShadowActivity.IntentForResult[] signIn = new ShadowActivity.IntentForResult[1];
        // Each poll removes one queued for-result start, so an equal request from the topic list
        // is passed over until request code 0 appears.
        assertTrue(Host.waitFor(() -> (signIn[0] = shadowOf(expired).getNextStartedActivityForResult()) != null
                && signIn[0].requestCode == 0));
        assertEquals(SignInActivity.class.getName(), signIn[0].intent.getComponent().getClassName());
        // Cancelling the profile's sign-in request closes the page and toasts hint_login.
        shadowOf(expired).callOnActivityResult(signIn[0].requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(expired.isFinishing());
        assertEquals(expired.getString(R.string.hint_login), Host.toast());
    }

    /** With the server out of reach, a user's page loads nothing, and its fan and follow counts open nothing. */
    @Test
    public void userPageUnreachable() throws Exception {
        // The backend is stopped before the page opens, so every request from it fails.
        BackendServer.stop();
        final YoixiPageActivity page = Host.launch(pageOf("10004"));
        // The loading dialog closes once the profile request has failed.
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // Even after the failed load, the counts area stays visible and tappable.
        assertTrue(page.findViewById(R.id.ll_yoixi_fans).isShown());
        Host.tap(page.findViewById(R.id.ll_yoixi_fans));
        Host.tap(page.findViewById(R.id.ll_yoixi_follow));
        // With no loaded counts, neither tap may start any screen.
        assertNull(Host.nextStarted());
    }

    /** Follow and follow-list rules: a list without extras closes; an empty list says so; a fan's count follows the button. */
    @Test
    public void followListRules() throws Exception {
        Host.signIn();
        // With no typeFlag or customerId extras, the list finishes at once.
        FansConcernActivity bare = Host.launch(new Intent(RuntimeEnvironment.getApplication(), FansConcernActivity.class));
        assertTrue(bare.isFinishing());

        // User 10002 follows nobody, so the following list shows its empty page with
        // fans_concern_no_attention.
        final FansConcernActivity none = Host.launch(fansList(1, "10002"));
        final View empty = none.findViewById(R.id.aty_fans_error_page);
        assertTrue(Host.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertTrue(Host.texts(empty).contains(none.getString(R.string.fans_concern_no_attention)));
        // The casual_stroll link on the empty page closes the list.
        Host.tapText(empty, none.getString(R.string.casual_stroll));
        assertTrue(none.isFinishing());

        FansConcernActivity fans = Host.launch(fansList(0, "10001"));
        final AdapterView<?> rows = fans.findViewById(R.id.lv_aty_fans_concern);
        // In the user's own fans list the row button follows or unfollows that fan in place. The
        // fan count goes 0 to 1 and back to 0 without removing the row.
        Host.tap(row(rows, "阿May").findViewById(R.id.item_fans_concern_attention));
        assertTrue(Host.waitFor(() -> Host.texts(row(rows, "阿May")).contains("2 帖子 | 1 粉丝")));
        assertEquals(fans.getString(R.string.add_followed), buttonText(row(rows, "阿May"), R.id.item_fans_concern_attention));
        Host.tap(row(rows, "阿May").findViewById(R.id.item_fans_concern_attention));
        assertTrue(Host.waitFor(() -> Host.texts(row(rows, "阿May")).contains("2 帖子 | 0 粉丝")));
        // No qx_attention toast may appear, because only the user's own following list reloads
        // after an unfollow.
        assertFalse("only my own following list reloads", fans.getString(R.string.qx_attention).equals(Host.toast()));
    }

    // ---- helpers ----

    /** Long-presses the comment and confirms the delete sheet. */
    private static void deleteComment(TopicDetailUserActivity detail, String text) throws Exception {
        // The long-press goes to the row's inner rl_revert_item, not the row itself.
        row(detail.findViewById(R.id.listview_topic_detail_revert), text).findViewById(R.id.rl_revert_item).performLongClick();
        // Pending work gets a turn so the sheet exists before it is read.
        Host.waitFor(() -> true);
        assertTrue(Host.texts(Host.dialog()).contains(detail.getString(R.string.topic_delete_revert_hint)));
        // The sheet must offer the delete hint first. Tapping is_delete then confirms the
        // deletion.
        Host.tapText(Host.dialog(), detail.getString(R.string.is_delete));
    }

    /** The author's "more" entry and the delete sheet. */
    private static void deleteTopic(TopicDetailUserActivity detail) throws Exception {
        // The icon is only visible to the topic's author. Elsewhere the following assert fails.
        Host.tap(detail.findViewById(R.id.iv_topic_more));
        assertTrue(Host.texts(Host.dialog()).contains(detail.getString(R.string.topic_more_hint)));
        Host.tapText(Host.dialog(), detail.getString(R.string.is_delete));
    }

    /** A user's page as the lists open it (extra customer_id). */
    private static Intent pageOf(String customerId) {
        return new Intent(RuntimeEnvironment.getApplication(), YoixiPageActivity.class).putExtra("customer_id", customerId);
    }

    /**
     * Opens the user page and waits until the profile name equals name, which proves the page
     * loaded the expected user.
     */
    private static YoixiPageActivity page(String customerId, final String name) throws Exception {
        final YoixiPageActivity page = Host.launch(pageOf(customerId));
        assertTrue(Host.waitFor(() -> name.contentEquals(((TextView) page.findViewById(R.id.tv_yoixi_user_name)).getText())));
        return page;
    }

    /** The topic screen as the feed and the other lists open it (extra topicId), once loaded. */
    private static TopicDetailUserActivity detail(String topicId) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicDetailUserActivity.class).putExtra("topicId", topicId);
        final TopicDetailUserActivity d = Host.launch(open);
        // An empty username means the topic has not loaded yet. Callers rely on this wait before
        // touching comments or buttons.
        assertTrue(Host.waitFor(() -> ((TextView) d.findViewById(R.id.tv_topic_username)).length() > 0));
        return d;
    }

    /** The likers' list as the topic screen opens it. */
    private static Intent likersOf(String topicId) {
        return new Intent(RuntimeEnvironment.getApplication(), TopicDetailLikeActivity.class).putExtra("topicId", topicId);
    }

    /** The fans (0) or following (1) list as My Center and the user page open it. */
    private static Intent fansList(int typeFlag, String customerId) {
        return new Intent(RuntimeEnvironment.getApplication(), FansConcernActivity.class)
                .putExtra("typeFlag", typeFlag).putExtra("customerId", customerId);
    }

    /** The shown row of the list that holds this text. */
    private static View row(final AdapterView<?> list, final String text) throws Exception {
        // A one-element array lets the polling lambda hand the found row back out.
        final View[] found = new View[1];
        // On failure, the message lists every text in the list, which shows what was loaded
        // instead.
        assertTrue("no row \"" + text + "\" in:\n" + Host.texts(list), Host.waitFor(() -> {
            // Only children currently laid out are searched, so a row scrolled out of view is not
            // found.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Host.texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    private static String buttonText(View row, int id) {
        // The view under this id is cast to TextView, so the id must point at a TextView or a
        // subclass such as Button.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static JsonArray reverts(String topicId) throws Exception {
        // Asks the server for the topic detail and keeps only its revertList, the comments as the
        // server holds them.
        return Host.api("getTopicDetail", "topicId", topicId).getAsJsonArray("revertList");
    }

    private static JsonObject last(JsonArray a) {
        // Takes the element at size - 1. An empty array makes this throw instead of returning
        // null.
        return a.get(a.size() - 1).getAsJsonObject();
    }

    /** The server's view of topic 2's author (阿May) as the signed-in user sees her. */
    private static JsonObject author(Activity a) throws Exception {
        // The signed-in user's token is sent, so isAttention describes that user's follow and not
        // an anonymous view.
        return Host.api("getAttentionTotalUrl", "customerId", "10004", "freetoken", UserInfoUtil.getUserToken(a))
                .getAsJsonObject("infos");
    }
}
