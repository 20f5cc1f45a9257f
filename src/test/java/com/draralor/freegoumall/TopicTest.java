package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Topic detail jobs: read, like and unlike, comment and reply. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** A feed row opens the topic's detail: author, text, labels, counts, comments, related product; a lone '#' stays in the text. */
    @Test
    public void feedRowOpensDetail() throws Exception {
        HomeActivity home = Host.openHome();
        assertTrue(Host.waitFor(() -> home.findViewById(R.id.ll_topic_child) != null));
        Host.tap(home.findViewById(R.id.ll_topic_child));
        Intent intent = Host.started();
        assertEquals("1", intent.getStringExtra("topicId"));
        TopicDetailUserActivity detail = Host.launch(intent);

        assertTrue(Host.waitFor(() -> "丽丽".equals(Host.text(detail, R.id.tv_topic_username))));
        assertEquals(detail.getString(R.string.topic_detail_title), Host.text(detail, R.id.tv_tb_title));
        assertEquals("#洁面#早晚都在用这款洗面奶，泡沫细腻，洗完不紧绷。", Host.text(detail, R.id.tv_topic_detail_message));
        assertTrue(Host.texts(detail.findViewById(R.id.flow_topic_detail_label)).contains("5星强烈推荐"));
        assertEquals("2", Host.text(detail, R.id.tv_topic_likes));
        assertEquals("13", Host.text(detail, R.id.tv_topic_clicks));
        assertEquals("1", Host.text(detail, R.id.tv_topic_reverts));
        assertTrue(Host.texts(detail.findViewById(R.id.listview_topic_detail_revert)).contains("同款！确实好用"));
        assertEquals("樱花净润洗面奶", Host.text(detail, R.id.tv_topic_related_name));
        // The server counted the view.
        assertEquals(13, topic("1").get("clicks").getAsInt());

        Host.tap(detail.findViewById(R.id.rl_topic_related));
        Intent product = Host.started();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("4901001", product.getStringExtra("sku"));

        // A '#' that opens no label stays in the text.
        String token = Host.api("login", "username", Host.PHONE, "password", Host.PASSWORD)
                .getAsJsonObject("infos").get("freetoken").getAsString();
        Host.api("getSaveTopicUrl", "freetoken", token, "message", "早晚#都用");
        TopicDetailUserActivity lone = open("9");
        assertTrue(Host.waitFor(() -> "小美".equals(Host.text(lone, R.id.tv_topic_username))));
        assertEquals("早晚#都用", Host.text(lone, R.id.tv_topic_detail_message));

        // A topic that is gone: the request fails.
        open("99");
        assertTrue(Host.waitFor(() -> detail.getString(R.string.http_default).equals(Host.toast())));
    }

    /** Like asks a signed-out user to sign in; signed in, like then unlike, on screen and on the server. */
    @Test
    public void likeAndUnlike() throws Exception {
        // Topic 4 as the feed's row opens it (no likes yet).
        TopicDetailUserActivity detail = open("4");
        assertTrue(Host.waitFor(() -> "0".equals(Host.text(detail, R.id.tv_topic_likes))));
        assertTrue(detail.findViewById(R.id.tv_topic_detail_likes_hint).isShown());
        Host.tap(detail.findViewById(R.id.iv_topic_detail_like));
        assertEquals(detail.getString(R.string.hint_login), Host.toast());
        assertEquals(SignInActivity.class.getName(), Host.started().getComponent().getClassName());

        Host.signIn();
        Host.tap(detail.findViewById(R.id.iv_topic_detail_like));
        assertTrue(Host.waitFor(() -> "点赞成功".equals(Host.toast())));
        assertEquals("1", Host.text(detail, R.id.tv_topic_likes));
        assertTrue(detail.findViewById(R.id.iv_topic_detail_like).isSelected());
        assertTrue("own avatar first", detail.findViewById(R.id.iv_topic_detail_likes_01).isShown());
        assertEquals("10001", detail.findViewById(R.id.iv_topic_detail_likes_01).getTag());
        assertEquals(1, likers("4").size());

        Host.tap(detail.findViewById(R.id.iv_topic_detail_like));
        assertTrue(Host.waitFor(() -> "取消赞成功".equals(Host.toast())));
        assertEquals("0", Host.text(detail, R.id.tv_topic_likes));
        assertFalse(detail.findViewById(R.id.iv_topic_detail_like).isSelected());
        assertFalse(detail.findViewById(R.id.iv_topic_detail_likes_01).isShown());
        assertEquals(0, likers("4").size());
    }

    /** A blank comment is refused; a comment and a reply to another's comment reach the topic. */
    @Test
    public void commentAndReply() throws Exception {
        Host.signIn();
        TopicDetailUserActivity detail = open("3");
        keyboardResizes(detail);
        assertTrue(Host.waitFor(() -> "3".equals(Host.text(detail, R.id.tv_topic_reverts))));

        // The keyboard opens on a tap in the input and shows the send bar.
        Host.touch(detail.findViewById(R.id.et_topic_detail_input));
        assertTrue(Host.waitFor(() -> detail.findViewById(R.id.bt_topic_detail_send).isShown()));
        Host.tap(detail.findViewById(R.id.bt_topic_detail_send));
        assertEquals(detail.getString(R.string.topic_say_something), Host.toast());

        type(detail, "效果真好，已收藏");
        assertEquals("132", Host.text(detail, R.id.tv_topic_detail_text_count));
        Host.tap(detail.findViewById(R.id.bt_topic_detail_send));
        assertTrue(Host.waitFor(() -> "评论成功".equals(Host.toast())));
        assertEquals("4", Host.text(detail, R.id.tv_topic_reverts));
        assertTrue(Host.texts(detail.findViewById(R.id.listview_topic_detail_revert)).contains("效果真好，已收藏"));
        // The keyboard went down: the input is empty and the like button back.
        assertTrue(Host.waitFor(() -> detail.findViewById(R.id.iv_topic_detail_like).isShown()));
        assertEquals("", Host.text(detail, R.id.et_topic_detail_input));

        // Reply to 阿May's comment.
        Host.tap(row(detail, "看起来效果不错，求链接"));
        assertTrue(Host.waitFor(() -> detail.findViewById(R.id.bt_topic_detail_send).isShown()));
        assertEquals("回复阿May：", ((TextView) detail.findViewById(R.id.et_topic_detail_input)).getHint().toString());
        type(detail, "商城里有卖");
        Host.tap(detail.findViewById(R.id.bt_topic_detail_send));
        assertTrue(Host.waitFor(() -> "5".equals(Host.text(detail, R.id.tv_topic_reverts))));
        assertTrue(Host.texts(detail.findViewById(R.id.listview_topic_detail_revert)).contains("回复阿May：商城里有卖"));

        JsonArray reverts = detailOnServer("3").getAsJsonArray("revertList");
        JsonObject comment = reverts.get(3).getAsJsonObject(), reply = reverts.get(4).getAsJsonObject();
        assertEquals("效果真好，已收藏", comment.get("message").getAsString());
        assertEquals("", comment.get("p_id").getAsString());
        assertEquals("商城里有卖", reply.get("message").getAsString());
        assertEquals("1", reply.get("p_id").getAsString());
        assertEquals("10001", reply.get("customer_id").getAsString());
    }

    /** Sending needs a signed-in user; input stops at 140 characters, spaces around it trimmed; the keyboard going down drops the draft and the reply target. */
    @Test
    public void inputRules() throws Exception {
        TopicDetailUserActivity detail = open("3");
        keyboardResizes(detail);
        assertTrue(Host.waitFor(() -> "3".equals(Host.text(detail, R.id.tv_topic_reverts))));

        Host.touch(detail.findViewById(R.id.et_topic_detail_input));
        type(detail, "好用");
        Host.tap(detail.findViewById(R.id.bt_topic_detail_send));
        assertEquals(detail.getString(R.string.hint_login), Host.toast());
        assertEquals(SignInActivity.class.getName(), Host.started().getComponent().getClassName());

        type(detail, new String(new char[150]).replace('\0', '好'));
        assertEquals(140, Host.text(detail, R.id.et_topic_detail_input).length());
        assertEquals("0", Host.text(detail, R.id.tv_topic_detail_text_count));
        // Over 140 only by the spaces around it: the spaces go, nothing is cut.
        type(detail, "  " + "好".repeat(139));
        assertEquals(139, Host.text(detail, R.id.et_topic_detail_input).length());
        assertEquals("1", Host.text(detail, R.id.tv_topic_detail_text_count));

        // A reply target, then the keyboard goes down: draft and target are gone.
        Host.tap(row(detail, "看起来效果不错，求链接"));
        assertEquals("回复阿May：", ((TextView) detail.findViewById(R.id.et_topic_detail_input)).getHint().toString());
        // The person closes the keyboard.
        InputMethodManager imm = (InputMethodManager) detail.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(detail.findViewById(R.id.et_topic_detail_input).getWindowToken(), 0);
        assertTrue(Host.waitFor(() -> detail.findViewById(R.id.iv_topic_detail_like).isShown()));
        assertEquals("", Host.text(detail, R.id.et_topic_detail_input));
        assertEquals(detail.getString(R.string.topic_say_something),
                ((TextView) detail.findViewById(R.id.et_topic_detail_input)).getHint().toString());

        // Signed in, the next message is a comment on the topic, not a reply.
        Host.signIn();
        Host.touch(detail.findViewById(R.id.et_topic_detail_input));
        type(detail, "收藏了");
        Host.tap(detail.findViewById(R.id.bt_topic_detail_send));
        assertTrue(Host.waitFor(() -> "4".equals(Host.text(detail, R.id.tv_topic_reverts))));
        JsonArray reverts = detailOnServer("3").getAsJsonArray("revertList");
        assertEquals("", reverts.get(3).getAsJsonObject().get("p_id").getAsString());
    }

    /** The detail reflects the viewer: follow state of the author, own like, and no follow button but a more button on one's own topic. */
    @Test
    public void detailReflectsTheViewer() throws Exception {
        Host.signIn();
        TopicDetailUserActivity followed = open("1");
        assertTrue(Host.waitFor(() -> "丽丽".equals(Host.text(followed, R.id.tv_topic_username))));
        assertEquals(followed.getString(R.string.add_followed), Host.text(followed, R.id.tbt_topic_follow));
        assertTrue("liked before", followed.findViewById(R.id.iv_topic_detail_like).isSelected());
        assertFalse(followed.findViewById(R.id.iv_topic_more).isShown());

        TopicDetailUserActivity other = open("2");
        assertTrue(Host.waitFor(() -> "阿May".equals(Host.text(other, R.id.tv_topic_username))));
        assertEquals(other.getString(R.string.add_follow), Host.text(other, R.id.tbt_topic_follow));

        TopicDetailUserActivity own = open("3");
        assertTrue(Host.waitFor(() -> "小美".equals(Host.text(own, R.id.tv_topic_username))));
        assertFalse(own.findViewById(R.id.tbt_topic_follow).isShown());
        assertTrue(own.findViewById(R.id.iv_topic_more).isShown());
        assertFalse(own.findViewById(R.id.iv_topic_detail_like).isSelected());
    }

    // ---- helpers ----

    /** The detail as a feed row opens it. */
    private static TopicDetailUserActivity open(String topicId) throws Exception {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), TopicDetailUserActivity.class).putExtra("topicId", topicId));
    }

    private static void type(Activity a, String text) {
        ((TextView) a.findViewById(R.id.et_topic_detail_input)).setText(text);
    }

    /** The comment row (rl_revert_item) that shows this message. */
    private static View row(Activity a, String message) {
        View list = a.findViewById(R.id.listview_topic_detail_revert);
        for (int i = 0; i < ((android.view.ViewGroup) list).getChildCount(); i++) {
            View row = ((android.view.ViewGroup) list).getChildAt(i);
            if (Host.texts(row).contains(message)) {
                return row.findViewById(R.id.rl_revert_item);
            }
        }
        throw new AssertionError("no comment " + message);
    }

    /**
     * The phone's keyboard: when the app shows or hides it, the window (adjustResize) loses or
     * gets back the keyboard's height.
     */
    private static void keyboardResizes(Activity a) {
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        View content = a.findViewById(android.R.id.content);
        shadowOf(imm).setSoftInputVisibilityHandler(shown -> content.setPadding(0, 0, 0, shown ? 500 : 0));
    }

    private static JsonObject detailOnServer(String topicId) throws Exception {
        return Host.api("getTopicDetail", "topicId", topicId);
    }

    private static JsonObject topic(String id) throws Exception {
        for (JsonElement t : Host.api("getTopicList", "type", "1").getAsJsonArray("list")) {
            if (id.equals(t.getAsJsonObject().get("id").getAsString())) {
                return t.getAsJsonObject();
            }
        }
        throw new AssertionError("no topic " + id);
    }

    private static JsonArray likers(String topicId) throws Exception {
        return Host.api("getTopicLiked", "topicId", topicId).getAsJsonObject("result").getAsJsonArray("list");
    }
}
