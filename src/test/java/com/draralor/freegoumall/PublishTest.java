/*
 * Exercises topic publishing end to end: Home's centre button and the camera lead to the tag
 * editor, then to the publish screen, and finally to a topic that the server lists. setUp
 * registers Gallery as the media provider and empties its static PICTURES list, so the app's
 * picker shows only the pictures a test adds. Drafts go through FailTopicDao, and the test reads
 * them back from that table. The helpers build the intents the app itself would send, and they
 * walk the tag pickers, the product picker, the gallery, the crop and the photo preview, handing
 * each result back with returnResult.
 */
package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.draralor.freegoumall.bean.FailTopicBean;
import com.draralor.freegoumall.db.FailTopicDao;
import com.draralor.freegoumall.db.SysLabelAgeDao;
import com.draralor.freegoumall.utils.FileUtil;
import com.draralor.freegoumall.utils.SharePrefUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Publishing a topic with photos, tags and a bought product; saving and resuming its draft. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /** The tags the pickers offer first, and the demo user's latest bought product (order 2000000006). */
    private static final String TAG_NAMES = "20岁以下,干性肌肤,护肤,洁面,樱花堂,樱花净润洗面奶,5星强烈推荐";
    /**
     * Parallel to TAG_NAMES: seven ids in the same order, so position k in each string belongs to
     * the same tag. The editor's concateStr(0) and concateStr(1) must produce these exact strings.
     */
    private static final String TAG_IDS = "1,6,16,18,1001,1002,11";

    @Before
    public void setUp() throws Exception {
        Host.start();
        // PICTURES is static and shared by every test, so it is emptied before the provider is
        // registered.
        Gallery.PICTURES.clear();
        // Registers Gallery under the media authority, so the app's media queries go to its
        // query().
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** A camera photo, tags and a bought product, a second photo from the app's picker, then the topic on the server. */
    @Test
    public void publishTopicWithPhotos() throws Exception {
        Host.signIn();
        HomeActivity home = Host.openHome();
        EditTagsActivity editor = Host.launch(editorFromCamera(home));
        // The path Home gave the editor; each later screen must pass it on unchanged.
        String photo = editor.getIntent().getStringExtra("picOutPath");

        // The right toolbar button moves on only once tags are picked. With none picked, it shows
        // a dialog and starts nothing.
        Host.tap(editor.findViewById(R.id.tv_tb_right));
        assertTrue("empty tags are refused", Host.texts(Host.dialog()).contains(editor.getString(R.string.no_pick_tags_tip)));
        assertNull(Host.nextStarted());
        Host.tap(Host.dialog().findViewById(R.id.dialog_fill_tags_ok));

        fillTags(editor);
        Host.tap(editor.findViewById(R.id.tv_tb_right));
        Intent next = Host.started();
        assertEquals(PublishTopicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo, next.getStringExtra("picOutPath"));
        assertEquals(TAG_NAMES, next.getStringExtra("tagsNameStr"));
        assertEquals(TAG_IDS, next.getStringExtra("tagsIdStr"));
        // Star "5" comes from the first grade entry, 5星强烈推荐. Sku 4901001 comes from the product
        // picked from the user's orders.
        assertEquals("5", next.getStringExtra("star"));
        assertEquals("4901001", next.getStringExtra("sku"));
        assertFalse(next.getBooleanExtra("sendAgain", true));

        PublishTopicActivity publish = Host.launch(next);
        assertTrue(Host.texts(publish.findViewById(R.id.aty_publish_topic_tags)).contains("樱花净润洗面奶"));
        // Adds a second photo through the picker and the crop. The saved file's width matches the
        // saveSize of 750 that the picker was given.
        String picked = pickFromGallery(publish);
        assertEquals("the crop is saved 750 px wide", 750, BitmapFactory.decodeFile(picked).getWidth());
        assertEquals("two photos and the add cell", 3, ((AdapterView<?>) publish.findViewById(R.id.aty_publish_topic_grid)).getCount());

        EditText content = publish.findViewById(R.id.aty_publish_topic_content);
        // Text made only of spaces is refused, so the content is trimmed before the empty check.
        content.setText("  ");
        Host.tap(publish.findViewById(R.id.aty_publish_topic_publish));
        assertEquals(publish.getString(R.string.publish_topic_is_empty), Host.toast());
        content.setText("洗完很清爽，推荐！");
        Host.tap(publish.findViewById(R.id.aty_publish_topic_publish));
        Intent back = Host.started();
        assertEquals(publish.getString(R.string.publish_topic_success), Host.toast());
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("index", -1));

        // Takes the first topic of user 10001 and expects it to be the one just published, with
        // its text, tag names and star.
        JsonObject row = Host.api("getTopicList", "type", "1", "userId", "10001").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("洗完很清爽，推荐！", row.get("message").getAsString());
        assertEquals(TAG_NAMES, row.get("labelnames").getAsString());
        assertEquals(5, row.get("star").getAsInt());
        JsonObject topic = Host.api("getTopicDetail", "topicId", row.get("id").getAsString());
        // Both photos are uploaded; the topic's detail lists 2 images and the product sku.
        assertEquals(2, topic.getAsJsonArray("imageList").size());
        assertEquals("4901001", topic.get("sku").getAsString());
    }

    /**
     * Back on the publish screen returns to the editor under it (singleTask) with its tags and
     * the text; Back there saves the draft, which Home's centre button then reopens.
     */
    @Test
    public void saveAndResumeDraft() throws Exception {
        Host.signIn();
        HomeActivity home = Host.openHome();
        // Built through a controller, so that newIntent can later hand the editor the return
        // intent the way the system would.
        ActivityController<EditTagsActivity> editorScreen =
                Robolectric.buildActivity(EditTagsActivity.class, editorFromCamera(home)).setup();
        EditTagsActivity editor = editorScreen.get();
        String photo = editor.getIntent().getStringExtra("picOutPath");
        fillTags(editor);
        Host.tap(editor.findViewById(R.id.tv_tb_right));
        PublishTopicActivity publish = Host.launchStarted();
        ((EditText) publish.findViewById(R.id.aty_publish_topic_content)).setText("用了一周，再补几张图");

        // Back on the publish screen asks first. Confirming finishes the screen and starts the
        // editor again with the photo, the text and sendAgain set to true.
        publish.onBackPressed();
        assertTrue(Host.texts(Host.dialog()).contains(publish.getString(R.string.edit_tags_exit_tip)));
        Host.tapText(Host.dialog(), publish.getString(R.string.confirm));
        assertTrue(publish.isFinishing());
        Intent again = Host.started();
        assertEquals(EditTagsActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(photo, again.getStringExtra("picOutPath"));
        assertEquals("用了一周，再补几张图", again.getStringExtra("content"));
        assertTrue(again.getBooleanExtra("sendAgain", false));
        // The editor is singleTask: the open one gets the intent, as the system hands it over.
        ActivityInfo info = editor.getPackageManager().getActivityInfo(new ComponentName(editor, EditTagsActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // Because the editor is singleTask, the running editor gets the intent instead of a new
        // one being created. Its picked tags survive the round trip.
        editorScreen.newIntent(again);
        assertEquals("20岁以下", Host.text(editor, R.id.aty_edit_tags_age));
        assertEquals("樱花净润洗面奶", Host.text(editor, R.id.aty_edit_tags_trade_name));

        // Back in the editor offers to save. Saving writes one draft row and finishes the editor.
        editor.onBackPressed();
        Host.tapText(Host.dialog(), editor.getString(R.string.edit_tags_save));
        assertTrue(Host.waitFor(editor::isFinishing));
        List<FailTopicBean> drafts = new FailTopicDao(editor).queryAll();
        assertEquals(1, drafts.size());
        FailTopicBean draft = drafts.get(0);
        assertEquals(photo, draft.getPicPath());
        assertEquals("用了一周，再补几张图", draft.getContent());
        assertEquals(TAG_NAMES, draft.getTagsNameStr());
        assertEquals(TAG_IDS, draft.getTagsIdStr());
        assertEquals("4901001", draft.getSku());

        HomeActivity later = Host.openHome();
        // With a draft saved, the centre button prompts to open it instead of showing the photo
        // sheet.
        Host.tap(later.findViewById(R.id.iv_bottom_menu_publish));
        assertTrue(Host.texts(Host.dialog()).contains(later.getString(R.string.edit_tags_open_draft_tips)));
        Host.tapText(Host.dialog(), later.getString(R.string.confirm));
        Intent resume = Host.started();
        assertEquals(EditTagsActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals(TAG_NAMES, resume.getStringExtra("tagsNameStr"));
        // Opening the draft takes it out of the table, so the count drops to 0 before the editor
        // even runs.
        assertEquals(0, new FailTopicDao(later).getTotalCount());
        EditTagsActivity resumed = Host.launch(resume);
        assertEquals("5星强烈推荐", Host.text(resumed, R.id.aty_edit_tags_cmdty_grade));
        assertEquals("樱花堂", Host.text(resumed, R.id.aty_edit_tags_brand));
        // The resumed editor passes on the same photo, text and tag ids as the first time.
        Host.tap(resumed.findViewById(R.id.tv_tb_right));
        Intent republish = Host.started();
        assertEquals(photo, republish.getStringExtra("picOutPath"));
        assertEquals("用了一周，再补几张图", republish.getStringExtra("content"));
        assertEquals(TAG_IDS, republish.getStringExtra("tagsIdStr"));
    }

    /** A draft is discarded from Home's prompt; a draft whose photo is gone is refused on publish. */
    @Test
    public void discardDraftAndMissingPhoto() throws Exception {
        Host.signIn();
        HomeActivity home = Host.openHome();
        EditTagsActivity editor = Host.launch(editorFromCamera(home));
        // The editor's cancel button offers the same save choice as Back.
        Host.tap(editor.findViewById(R.id.aty_edit_tags_cancel));
        Host.tapText(Host.dialog(), editor.getString(R.string.edit_tags_save));
        assertTrue(Host.waitFor(editor::isFinishing));

        HomeActivity later = Host.openHome();
        Host.tap(later.findViewById(R.id.iv_bottom_menu_publish));
        // Cancel on Home's prompt deletes the draft instead of opening it.
        Host.tapText(Host.dialog(), later.getString(R.string.cancel));
        assertEquals(0, new FailTopicDao(later).getTotalCount());
        Host.tap(later.findViewById(R.id.iv_bottom_menu_publish));
        // With no draft left, the centre button shows the photo sheet.
        assertTrue("no draft: the photo sheet", Host.texts(Host.dialog()).contains(later.getString(R.string.disc_order_take_photo)));

        // A resumed draft whose photo left the phone, as the editor passes it on: nothing is sent.
        // (The app's one reused toast shows the missing file, then at once the failure.)
        String gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath();
        PublishTopicActivity publish = Host.launch(publishIntent(gone, "草稿"));
        Host.tap(publish.findViewById(R.id.aty_publish_topic_publish));
        assertEquals(publish.getString(R.string.publish_topic_fail), Host.toast());
        assertFalse(publish.isFinishing());
        // The server's count stays at the single topic it started with.
        assertEquals("still only the seed's topic", 1,
                Host.api("getTopicList", "type", "1", "userId", "10001").get("totalRow").getAsInt());
    }

    /**
     * Rules of the publish screen: the first-visit tip, the 4000-character limit, a photo made
     * cover or deleted through its preview, and no photo left.
     */
    @Test
    public void publishScreenRules() throws Exception {
        Host.signIn();
        // Two small pictures named by suffix under the app's save folder. They are passed
        // comma-joined, in the order a then b.
        String a = Host.writePicture(new File(FileUtil.getSaveImgPaht() + "a"), Color.RED).getPath();
        String b = Host.writePicture(new File(FileUtil.getSaveImgPaht() + "b"), Color.BLUE).getPath();
        PublishTopicActivity publish = Host.launch(publishIntent(a + "," + b, "第一次发布"));
        assertEquals(View.VISIBLE, publish.findViewById(R.id.ll_tip).getVisibility());
        // The first visit sets isFirstPublish to false as soon as the tip is shown, before it is
        // dismissed.
        assertFalse(SharePrefUtil.getBoolean(publish, "isFirstPublish", true));
        Host.tap(publish.findViewById(R.id.bt_ok));
        assertEquals(View.INVISIBLE, publish.findViewById(R.id.ll_tip).getVisibility());
        assertEquals("第一次发布", Host.text(publish, R.id.aty_publish_topic_content));

        EditText content = publish.findViewById(R.id.aty_publish_topic_content);
        // One space plus 4001 characters trims to 4001, which is over the 4000 limit and is
        // refused.
        content.setText(" " + "好".repeat(4001));
        Host.tap(publish.findViewById(R.id.aty_publish_topic_publish));
        assertEquals(publish.getString(R.string.publish_topic_content_length), Host.toast());
        // This text stays in the box, so the later refusal can only come from the missing photos.
        content.setText("好".repeat(4000) + " "); // 4000 after trimming passes

        AdapterView<?> grid = publish.findViewById(R.id.aty_publish_topic_grid);
        // Making b (index 1) the cover moves it to the front: [b, a]. Deleting index 0 then
        // removes b, and deleting again leaves the list empty.
        assertEquals(new ArrayList<>(List.of(b, a)), preview(publish, grid, 1, R.id.btn_set_cover));
        assertEquals(new ArrayList<>(List.of(a)), preview(publish, grid, 0, R.id.btn_delete_photo));
        assertEquals(new ArrayList<>(), preview(publish, grid, 0, R.id.btn_delete_photo));
        assertEquals("only the add cell", 1, grid.getCount());
        Host.tap(publish.findViewById(R.id.aty_publish_topic_publish));
        // With every photo deleted, publishing is refused with the pick-a-photo tip.
        assertEquals(publish.getString(R.string.publish_select_pic_tip), Host.toast());

        PublishTopicActivity second = Host.launch(publishIntent(a, ""));
        // The preference is already false, so a second screen never shows the tip. Empty content
        // is replaced by the default text.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.ll_tip).getVisibility());
        assertEquals(second.getString(R.string.publish_topic_def_content), Host.text(second, R.id.aty_publish_topic_content));
    }

    /**
     * Rules of the publishing photo sheet: it needs a signed-in user; a cancelled camera opens no
     * editor; the crop's "choose again" stays in the picker, cancelling the picker adds nothing,
     * and its camera tile adds the photo taken.
     */
    @Test
    public void photoSheetRules() throws Exception {
        // No one is signed in yet, so the centre button shows the login hint and starts the
        // sign-in screen.
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_publish));
        assertEquals(home.getString(R.string.hint_login), Host.toast());
        assertEquals(SignInActivity.class.getName(), Host.started().getComponent().getClassName());

        Host.signIn();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_publish));
        Host.tapText(Host.dialog(), home.getString(R.string.disc_order_take_photo));
        // The sheet starts a camera screen, which in turn starts the capture. A cancelled capture,
        // returned through both screens, starts no editor.
        Intent cameraScreen = Host.started();
        Activity camera = Host.launch(cameraScreen);
        Intent capture = Host.started();
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        Host.returnResult(home, cameraScreen, camera);
        assertNull("no editor without a photo", Host.nextStarted());

        // The picture is written at the save path itself, with no suffix.
        String a = Host.writePicture(new File(FileUtil.getSaveImgPaht()), Color.RED).getPath();
        PublishTopicActivity publish = Host.launch(publishIntent(a, ""));
        // Added after launch but before the picker queries, so the picker shows the camera tile
        // and this one picture.
        Gallery.PICTURES.add(a);
        AdapterView<?> grid = publish.findViewById(R.id.aty_publish_topic_grid);
        // With one photo in the grid, index 1 is the add cell.
        Host.tapItem(grid, 1);
        Host.tapText(Host.dialog(), publish.getString(R.string.disc_order_pick_photo));
        Intent pick = Host.started();
        ImagesGridActivity gallery = Host.launch(pick);
        final AdapterView<?> images = gallery.findViewById(R.id.gridview);
        assertTrue(Host.waitFor(() -> images.getChildCount() == 2));
        Host.tapItem(images, 1);
        Intent clip = Host.started();
        ImageClipActivity crop = Host.launch(clip);
        // "Choose again" hands the crop's result back to the picker, which stays open.
        Host.tap(crop.findViewById(R.id.btn_pic_rechoose));
        Host.returnResult(gallery, clip, crop);
        assertFalse("back in the picker", gallery.isFinishing());
        // Cancelling the picker adds nothing, so the grid keeps one photo and the add cell.
        Host.tap(gallery.findViewById(R.id.tv_tb_cancel));
        Host.returnResult(publish, pick, gallery);
        assertEquals("still one photo and the add cell", 2, grid.getCount());

        // The picker's own camera tile: the photo taken is added and the picker closes.
        Host.tapItem(grid, 1);
        Host.tapText(Host.dialog(), publish.getString(R.string.disc_order_pick_photo));
        pick = Host.started();
        gallery = Host.launch(pick);
        final AdapterView<?> tiles = gallery.findViewById(R.id.gridview);
        assertTrue(Host.waitFor(() -> tiles.getChildCount() == 2));
        // Tile 0 is the picker's camera. Taking a photo there closes the picker and adds the
        // photo.
        Host.tapItem(tiles, 0);
        Host.takePhoto(gallery);
        assertTrue(gallery.isFinishing());
        Host.returnResult(publish, pick, gallery);
        assertEquals("two photos and the add cell", 3, grid.getCount());
    }

    /** Rules of the tag editor: labels are kept for offline use; leaving without saving keeps no draft. */
    @Test
    public void editorRules() throws Exception {
        Host.signIn();
        String photo = Host.writePicture(new File(FileUtil.getSaveImgPaht()), Host.PHOTO).getPath();
        final EditTagsActivity online = Host.launch(editorIntent(photo));
        // The editor downloads the labels and stores them; the age table ends with 5 rows.
        assertTrue(Host.waitFor(() -> new SysLabelAgeDao(online).getTotalCount() == 5));
        online.onBackPressed();
        Host.tapText(Host.dialog(), online.getString(R.string.edit_tags_not_save));
        assertTrue(online.isFinishing());
        assertEquals(0, new FailTopicDao(online).getTotalCount());

        ConnectivityManager cm = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline to the next editor.
        shadowOf(cm).setActiveNetworkInfo(null);
        final EditTagsActivity offline = Host.launch(editorIntent(photo));
        assertEquals(offline.getString(R.string.not_net_tip), Host.toast());
        // A one-slot array lets the lambda hand out the started intent, since a lambda can only
        // use effectively final locals.
        final Intent[] ages = new Intent[1];
        // The tap is repeated inside waitFor until the age row starts its picker from the stored
        // labels.
        assertTrue("the kept ages", Host.waitFor(() -> {
            Host.tap(offline.findViewById(R.id.aty_edit_tags_age_rl));
            return (ages[0] = Host.nextStarted()) != null;
        }));
        assertEquals(5, ((List<?>) ages[0].getSerializableExtra("ages")).size());
    }

    // ---- helpers ----

    /** The editor as Home opens it after the app's picker. */
    private static Intent editorIntent(String photo) {
        // sendAgain false marks a fresh photo rather than a resumed draft.
        return new Intent(RuntimeEnvironment.getApplication(), EditTagsActivity.class)
                .putExtra("picOutPath", photo).putExtra("sendAgain", false);
    }

    /** The publish screen as the editor opens it for a resumed draft (comma-joined photos, sendAgain). */
    private static Intent publishIntent(String photos, String content) {
        // Photos are comma-joined, and the tags, star and sku are the ones a filled-in editor
        // passes on.
        return new Intent(RuntimeEnvironment.getApplication(), PublishTopicActivity.class)
                .putExtra("picOutPath", photos).putExtra("tagsIdStr", TAG_IDS).putExtra("tagsNameStr", TAG_NAMES)
                .putExtra("star", "5").putExtra("sku", "4901001").putExtra("content", content).putExtra("sendAgain", true);
    }

    /** Taps the photo in the grid, then the preview's button; returns the photos the preview hands back. */
    private static ArrayList<String> preview(PublishTopicActivity publish, AdapterView<?> grid, int index, int button) throws Exception {
        Host.tapItem(grid, index);
        Intent open = Host.started();
        assertEquals(ChangePicActivity.class.getName(), open.getComponent().getClassName());
        // The preview is told which photo was tapped through "index".
        assertEquals(index, open.getIntExtra("index", -1));
        Activity change = Host.launch(open);
        Host.tap(change.findViewById(button));
        Host.returnResult(publish, open, change);
        // The list comes from the preview's own result intent, so it is read even after the result
        // has been delivered.
        return shadowOf(change).getResultIntent().getStringArrayListExtra("newFilePaths");
    }

    /** Home's centre button, the photo sheet and the camera: the editor intent Home starts. */
    private static Intent editorFromCamera(HomeActivity home) throws Exception {
        Host.tap(home.findViewById(R.id.iv_bottom_menu_publish));
        Host.tapText(Host.dialog(), home.getString(R.string.disc_order_take_photo));
        Host.takePhoto(home);
        Intent edit = Host.started();
        assertEquals(EditTagsActivity.class.getName(), edit.getComponent().getClassName());
        // A file with a length above 0 shows that the camera step really wrote the photo.
        assertTrue("the photo is there", new File(edit.getStringExtra("picOutPath")).length() > 0);
        return edit;
    }

    /** Age, skin, category with effect, grade (each picker's first entry) and brand and product from my orders. */
    private static void fillTags(final EditTagsActivity editor) throws Exception {
        // The pickers show the stored labels, so the test waits for all 5 age rows before opening
        // any picker.
        assertTrue("labels downloaded and kept", Host.waitFor(() -> new SysLabelAgeDao(editor).getTotalCount() == 5));
        pick(editor, R.id.aty_edit_tags_age_rl, R.id.aty_age_select_confirm);
        pick(editor, R.id.aty_edit_tags_skin_rl, R.id.aty_skin_select_confirm);
        pick(editor, R.id.aty_edit_tags_category_rl, R.id.aty_category_select_confirm);
        pick(editor, R.id.aty_edit_tags_cmdty_grade_rl, R.id.aty_cmdty_grade_select_confirm);

        Host.tap(editor.findViewById(R.id.aty_edit_tags_from_order));
        Intent select = Host.started();
        SelectProductActivity products = Host.launch(select);
        final AdapterView<?> list = products.findViewById(R.id.aty_select_product_lv);
        // More than one child must be laid out before item 0 can be tapped.
        assertTrue(Host.waitFor(() -> list.getChildCount() > 1));
        Host.tapItem(list, 0);
        Host.returnResult(editor, select, products);
        // Brand and product tags arrive after the product result is handled, so the wait comes
        // before the strict checks.
        Host.waitFor(() -> TAG_IDS.equals(editor.concateStr(0)));
        assertEquals("label ids for brand and product", TAG_IDS, editor.concateStr(0));
        assertEquals(TAG_NAMES, editor.concateStr(1));
    }

    /** Opens a tag picker from the editor, confirms its first entry and hands the result back. */
    private static void pick(EditTagsActivity editor, int row, int confirm) throws Exception {
        Host.tap(editor.findViewById(row));
        Intent request = Host.started();
        Activity picker = Host.launch(request);
        // Confirming without a choice takes the picker's first entry.
        Host.tap(picker.findViewById(confirm));
        Host.returnResult(editor, request, picker);
    }

    /**
     * The publish grid's add cell, "from album", the app's picker and its crop: returns the saved
     * picture. The gallery holds one picture the test put there.
     */
    private static String pickFromGallery(PublishTopicActivity publish) throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // A single picture on external storage, under DCIM/Camera, listed by Gallery.
        Gallery.PICTURES.add(Host.writePicture(new File(dcim, "Camera/IMG_0001.png"), Color.rgb(230, 120, 160)).getPath());
        AdapterView<?> grid = publish.findViewById(R.id.aty_publish_topic_grid);
        // The add cell is always the grid's last item.
        Host.tapItem(grid, grid.getCount() - 1);
        Host.tapText(Host.dialog(), publish.getString(R.string.disc_order_pick_photo));
        Intent pick = Host.started();
        assertEquals(ImagesGridActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(750, pick.getIntExtra("saveSize", 0));

        ImagesGridActivity gallery = Host.launch(pick);
        final AdapterView<?> images = gallery.findViewById(R.id.gridview);
        // The picker shows its camera tile and then the picture, so both must be counted and laid
        // out.
        assertTrue("camera tile and the picture", Host.waitFor(() -> images.getCount() == 2 && images.getChildCount() == 2));
        Host.tapItem(images, 1);
        Intent clip = Host.started();
        // The crop receives the picture's path from the gallery list.
        assertEquals(Gallery.PICTURES.get(0), clip.getStringExtra("key_pic_path"));
        ImageClipActivity crop = Host.launch(clip);
        final ImageView shown = crop.findViewById(R.id.iv_pic);
        // The crop is confirmed only after its bitmap has loaded.
        assertTrue(Host.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable));
        Host.tap(crop.findViewById(R.id.btn_pic_ok));
        Host.returnResult(gallery, clip, crop);
        // A confirmed crop closes the picker too.
        assertTrue(gallery.isFinishing());
        Host.returnResult(publish, pick, gallery);
        // The saved file's path comes from the intent that started the picker, which received it
        // as "key_pic_save_path".
        return pick.getStringExtra("key_pic_save_path");
    }

    /** The phone's media provider with a gallery: it also lists the pictures a test put there. */
    public static class Gallery extends MediaProviderStandIn {

        /**
         * Static, because the provider instance is created by Robolectric; tests reach it only
         * through this list.
         */
        static final List<String> PICTURES = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection and sort are all ignored. Each query returns one DATA column
            // with one row for each listed path, in insertion order.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : PICTURES) {
                c.addRow(new Object[]{p});
            }
            return c;
        }
    }
}
