/*
 * Drives the app's family forum screens end to end under Robolectric: each test logs in, opens the
 * feed from the home screen's family tile, then clicks views, types text and delivers activity
 * results to check posting, likes, replies, follows, chats, the blacklist, pictures and
 * favourites. The helpers at the bottom find views by their shown text, take activities the app
 * started for a result and launch them, and hand each child's result back to its parent through a
 * static map. Because of that map, openForResult must be called for a child before back. Pictures
 * are small PNG files, and a small content provider lists the camera folder for the app's picture
 * picker.
 */
package com.welvezo.cvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvezo.cvp.activity.ForumAnswerFamilyActivity;
import com.welvezo.cvp.activity.ForumDetailFamilyActivity;
import com.welvezo.cvp.activity.ForumDetailFamilyMeActivity;
import com.welvezo.cvp.activity.ForumDetailPhotoActivity;
import com.welvezo.cvp.activity.ForumFavoriteActivity;
import com.welvezo.cvp.activity.ForumReplyActivity;
import com.welvezo.cvp.activity.MyForumDetailActivity;
import com.welvezo.cvp.activity.ForumPicPreViewActivity;
import com.welvezo.cvp.activity.forum.ChatsActivity;
import com.welvezo.cvp.activity.forum.ChatsCreateGroupActivity;
import com.welvezo.cvp.activity.forum.FansListActivity;
import com.welvezo.cvp.activity.forum.FirendsFragment;
import com.welvezo.cvp.activity.forum.FollowsFragment;
import com.welvezo.cvp.activity.forum.FollowsActivity;
import com.welvezo.cvp.activity.forum.ForumActivity;
import com.welvezo.cvp.activity.forum.ForumFromMeActivity;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.ForumChatsContents;
import com.welvezo.cvp.util.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The family circle, from the home tile, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ForumJobsTest {

	/**
	 * Runs before every test: the backend is started first so the screens the test opens have
	 * something to answer their requests, then the app is brought to the foreground.
	 */
	@Before
	public void setUp() {
		AppDriver.startBackend();
		AppDriver.foreground();
	}

	/**
	 * Lets AppDriver settle after every test, whatever that test left open or pending.
	 */
	@After
	public void tearDown() {
		AppDriver.settle();
	}

	@Test
	public void feedShowsPostsNewestFirstAndTakesLikesRepliesAndACover() throws Exception {
		// openFeed returns only once the other parent's post is visible, so the order check below
		// reads a list that has loaded.
		final ForumActivity feed = openFeed();
		String texts = AppDriver.visibleTexts(feed).toString();
		// The whole visible-text dump is the assertion message, so a failing order shows what was
		// on screen; the own post must come before the older post in that dump.
		assertTrue(texts, texts.indexOf("真勇敢") < texts.indexOf("低烧"));

		// 赞 and 评论 on the other parent's post, from its comment popup
		popup(row(feed, "低烧").findViewById(R.id.iv_comment)).findViewById(R.id.ll_agree).performClick();
		// waitText searches the whole window from the row's root view, so the liker's name may be
		// found anywhere on the screen, not just in this row.
		assertTrue(waitText(row(feed, "低烧"), "小雨妈妈"));
		// The row is looked up again and popup clicks the comment icon again, because each action
		// is taken from a freshly opened popup.
		popup(row(feed, "低烧").findViewById(R.id.iv_comment)).findViewById(R.id.ll_comment).performClick();
		((TextView) feed.findViewById(R.id.et_ask)).setText("多喂水，物理降温就好");
		// Sends the reply typed into the feed's input bar.
		feed.findViewById(R.id.tv_ask).performClick();
		assertTrue(waitText(row(feed, "低烧"), "多喂水，物理降温就好"));

		// the cover: picked from the gallery, cropped, uploaded and saved
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The cover tap opens a popup, and popup(null) takes its content without clicking anything
		// more.
		feed.findViewById(R.id.iv_backgroud).performClick();
		popup(null).findViewById(R.id.tv_file).performClick();
		// requested returns the next activity the feed started for a result, here the gallery
		// pick.
		Intent pick = requested(feed);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery's answer carries a file URI for a freshly written PNG.
		shadowOf(feed).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("cover.png"))));
		// Receiving the pick makes the feed ask for a crop, which is taken here.
		Intent crop = requested(feed);
		// The crop result intent is empty, so small.jpg is written in external storage before that
		// result is delivered.
		writePicture(new File(Environment.getExternalStorageDirectory(), "small.jpg"));
		shadowOf(feed).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The upload and save end with a toast, which is polled for up to 8 seconds.
		assertTrue(AppDriver.waitFor(() -> "图片修改成功".equals(AppDriver.lastToast()), 8000));
		// The stored user's background value becomes non-empty once the new cover has been saved.
		assertTrue(PrefsUtil.getUser(feed).getUserInfo().getBackGroud().length() > 0);
	}

	@Test
	public void writeAPostWithAnEmojiAndAPicturePutsItFirstInTheFeed() throws Exception {
		// Writes a picture into the camera folder and registers the Gallery provider before the
		// picker runs its query.
		galleryPicture("baby.jpg");
		ForumActivity feed = openFeed();
		feed.findViewById(R.id.ll_send_post).performClick();
		// openForResult waits for the start request, launches the child and records the intent
		// that started it, for back to use.
		Activity create = openForResult(feed);
		EditText text = (EditText) create.findViewById(R.id.et_send_qs);
		text.setText("第一次带小乐去接种");
		// The cursor is put at the end so the emoji is appended after the typed text.
		text.setSelection(text.length());
		create.findViewById(R.id.iv_smile).performClick();
		// face taps the first emoji of the panel; the expected text is the typed words followed by
		// that emoji's two-character surrogate pair.
		face(create.findViewById(R.id.add_tool));
		assertEquals("第一次带小乐去接种\uD83D\uDE00", text.getText().toString());

		// the picker: the gallery's picture, seen in its preview and chosen there
		first(create.findViewById(R.id.gview), R.id.iv_item_image_add).performClick();
		// The picker's grid fills asynchronously, so the test waits until a shown image cell
		// exists before tapping it.
		final Activity picker = openForResult(create);
		assertTrue(AppDriver.waitFor(() -> first(picker.findViewById(R.id.id_gridView), R.id.id_item_image) != null, 5000));
		first(picker.findViewById(R.id.id_gridView), R.id.id_item_image).performClick();
		// Tapping an image opens its preview, where it is selected and committed.
		Activity preview = openForResult(picker);
		preview.findViewById(R.id.ll_select).performClick();
		preview.findViewById(R.id.commit).performClick();
		// Results go back in reverse order of opening: from preview to picker, then from picker to
		// the create screen.
		back(picker, preview);
		back(create, picker);
		// The grid now shows the attached picture; tapping it opens a viewer whose counter must
		// read 1/1.
		first(create.findViewById(R.id.gview), R.id.iv_item_image_forum).performClick();
		Activity attached = openForResult(create);
		assertEquals("1/1", ((TextView) attached.findViewById(R.id.textView)).getText().toString());
		// Back press finishes the viewer so back can deliver its result.
		attached.onBackPressed();
		back(create, attached);

		// Sends the post; the create screen finishes once the backend accepts it.
		create.findViewById(R.id.title_btn_right).performClick();
		assertTrue(AppDriver.waitFor(create::isFinishing, 8000));
		// Handing back the result makes the feed show the new post at the top of its list.
		back(feed, create);
		assertTrue(waitText(feed.findViewById(R.id.lv_ask_doctor), "第一次带小乐去接种"));
		String texts = AppDriver.visibleTexts(feed).toString();
		// The new post must come before the older own post.
		assertTrue(texts, texts.indexOf("第一次带小乐去接种") < texts.indexOf("真勇敢"));
		// The new post's row shows its picture view.
		assertTrue(row(feed, "第一次带小乐去接种").findViewById(R.id.iv_ask_content).isShown());
	}

	@Test
	public void aUsersPageShowsTheirPostsFollowsUnfollowsAndOpensAChat() {
		ForumActivity feed = openFeed();
		// The follow flag is read before and after; one follow tap must turn it into 1 minus its
		// start, for example 0 into 1, and a second tap restores it.
		int followed = post(feed, "低烧").getAttention();
		Activity page = userPage(feed, "低烧");
		// The author's page shows the author's name and only their posts, not the logged-in
		// parent's.
		assertTrue(AppDriver.visibleTexts(page).contains("王医生"));
		assertFalse(AppDriver.visibleTexts(page).toString().contains("真勇敢"));
		page.findViewById(R.id.ll_bottom_follow).performClick();
		// settled waits until the app's progress dialog is gone.
		assertTrue(settled());
		page.onBackPressed();
		back(feed, page);
		assertEquals(1 - followed, post(feed, "低烧").getAttention());

		// A second visit and tap reverses the follow.
		page = userPage(feed, "低烧");
		page.findViewById(R.id.ll_bottom_follow).performClick();
		assertTrue(settled());
		// openChat first drains start records left from earlier steps.
		Activity chat = openChat(page);
		// The chat's recipient extra must be the post author's id.
		assertEquals("1002", chat.getIntent().getStringExtra("to"));
		assertTrue(AppDriver.visibleTexts(chat).contains("王医生"));
		page.onBackPressed();
		back(feed, page);
		assertEquals(followed, post(feed, "低烧").getAttention());
	}

	@Test
	public void postDetailShowsRepliesAndTakesALikeAReplyAFavouriteAShareAndADelete() {
		ForumActivity feed = openFeed();
		// This detail is reached from the author's page, not from the feed.
		Activity page = userPage(feed, "公园晒太阳");
		tapRow(page, "公园晒太阳");
		final Activity detail = openForResult(page);
		// Replies load asynchronously; the reply already stored in the backend must appear.
		assertTrue(waitText(detail.findViewById(R.id.list_answer), "晒太阳好，注意别晒伤。"));

		// Tapping the vote count likes the post and puts the liker's name in the comment area.
		detail.findViewById(R.id.ll_vote_count).performClick();
		assertTrue(waitText(detail.findViewById(R.id.tv_answer_comment), "小雨妈妈"));
		// Tapping the comment count opens the input bar used below.
		detail.findViewById(R.id.ll_comment_count).performClick();
		((TextView) detail.findViewById(R.id.et_ask)).setText("谢谢提醒！");
		detail.findViewById(R.id.tv_ask).performClick();
		assertTrue(waitText(detail.findViewById(R.id.list_answer), "谢谢提醒！"));

		// The favourite button counts as done once its tag becomes Boolean.TRUE.
		detail.findViewById(R.id.title_ib_right2).performClick();
		assertTrue(AppDriver.waitFor(() -> Boolean.TRUE.equals(detail.findViewById(R.id.title_ib_right2).getTag()), 5000));
		// The share dialog's own favourite entry is then refused with a toast, since the post is
		// already a favourite.
		detail.findViewById(R.id.tv_share).performClick();
		// find searches the newest dialog's window for its shown text.
		find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "收藏").performClick();
		assertTrue(AppDriver.waitFor(() -> "不能重复收藏".equals(AppDriver.lastToast()), 5000));

		// Delete asks for confirmation in a popup; confirming finishes the detail screen.
		detail.findViewById(R.id.tv_delete).performClick();
		popup(null).findViewById(R.id.pop_window_confirm).performClick();
		assertTrue(AppDriver.waitFor(detail::isFinishing, 5000));
		back(page, detail);
		// After the result is handed back, the author's page no longer lists the deleted post.
		assertFalse(AppDriver.visibleTexts(page).toString().contains("公园晒太阳"));
	}

	@Test
	public void familyMessagesListRepliesToMeOpenTheirPostAndDelete() {
		final ForumActivity feed = openFeed();
		// Waits for the message entry to be shown before clicking it.
		assertTrue(AppDriver.waitFor(() -> feed.findViewById(R.id.ll_message).isShown(), 5000));
		feed.findViewById(R.id.ll_message).performClick();
		Activity messages = openForResult(feed);
		assertTrue(waitText(messages.findViewById(R.id.list_message), "真棒！回家多喝水，注意观察体温。"));
		assertTrue(AppDriver.visibleTexts(messages).contains("王医生"));

		// Tapping a message row opens the post that message replies to.
		tapRow(messages, "王医生");
		Activity detail = openForResult(messages);
		assertTrue(AppDriver.visibleTexts(detail).contains("小雨今天打了乙肝疫苗第二针，一声没哭，真勇敢！"));
		// The detail is finished directly, with no result handed back.
		detail.finish();

		// The title button, a row tap, a pause and the title button again remove the message; the
		// list then shows its empty text.
		messages.findViewById(R.id.title_ib_right).performClick();
		tapRow(messages, "王医生");
		// Used only as a pause: the condition never holds, and the result is ignored.
		AppDriver.waitFor(() -> false, 300);
		messages.findViewById(R.id.title_ib_right).performClick();
		assertTrue(waitText(messages.findViewById(R.id.tv_nodata), "暂无消息"));
	}

	@Test
	public void privateChatKeepsTextEmojiAndPicturesForTheOtherUserAndHonoursTheBlacklist() throws Exception {
		ForumActivity feed = openFeed();
		Activity page = userPage(feed, "低烧");
		final Activity chat = openChat(page);
		// say types the words and taps send.
		say(chat, "王医生您好，想请教一下退烧的事");
		assertTrue(waitText(chat.findViewById(R.id.xlv_forum_chats_content), "王医生您好，想请教一下退烧的事"));
		// Tapping one's own avatar on a sent message opens one's own page.
		row(chat, "王医生您好，想请教一下退烧的事").findViewById(R.id.item_iv_customer_service_right_head_img).performClick();
		// follow returns the next started activity within 3 seconds.
		assertTrue(AppDriver.follow(3000) instanceof ForumFromMeActivity);
		chat.findViewById(R.id.iv_forum_chats_smile).performClick();
		face(chat.findViewById(R.id.add_forum_chats_tool));
		// Sends the emoji alone as a message.
		chat.findViewById(R.id.tv_forum_chats_ask).performClick();
		assertTrue(waitText(chat.findViewById(R.id.xlv_forum_chats_content), "\uD83D\uDE00"));
		// Opens the add panel; face taps its first item, which starts a picture pick.
		chat.findViewById(R.id.iv_forum_chats_addpic).performClick();
		face(chat.findViewById(R.id.add_forum_chats_add));
		Intent pick = requested(chat);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("chat.png"))));
		// Waits until the newest message has file type 3 and is from id 1001.
		assertTrue(AppDriver.waitFor(() -> lastMessage(chat).getFiletype() == 3
				&& "1001".equals(lastMessage(chat).getFrom()), 8000));

		// the chat's details: the other user on my blacklist, and my copy of the history cleared
		chat.findViewById(R.id.title_ib_right).performClick();
		// The chat's title button opens its details screen.
		Activity detail = AppDriver.follow(3000);
		assertTrue(waitText(detail.findViewById(R.id.tv_forum_chats_personal_detail_join_blacklist), "加入黑名单"));
		detail.findViewById(R.id.tv_forum_chats_personal_detail_join_blacklist).performClick();
		popup(null).findViewById(R.id.pop_window_confirm).performClick();
		// Each confirmed action is waited out through the progress dialog.
		assertTrue(settled());
		detail.findViewById(R.id.tv_forum_chats_personal_detail_clear_chats_history).performClick();
		popup(null).findViewById(R.id.pop_window_confirm).performClick();
		assertTrue(settled());
		// A chat reopened after clearing still shows the other side's greeting.
		Activity cleared = openChat(page);
		assertTrue(waitText(cleared.findViewById(R.id.xlv_forum_chats_content), "您好，我是王医生"));

		// the other user sees the messages, and cannot answer while blacklisted
		PrefsUtil.logout(feed);
		// Logs in again as the second account, from a fresh app start.
		Activity home = AppDriver.login(AppDriver.startApp(), "13800000002", "123456");
		home.findViewById(R.id.ll_func_family).performClick();
		// The second account's feed also comes from the family tile.
		ForumActivity theirFeed = (ForumActivity) AppDriver.follow(3000);
		assertTrue(waitText(theirFeed.findViewById(R.id.lv_ask_doctor), "真勇敢"));
		// That account reaches the chat through the first parent's page.
		Activity theirChat = openChat(userPage(theirFeed, "真勇敢"));
		assertTrue(waitText(theirChat.findViewById(R.id.xlv_forum_chats_content), "王医生您好，想请教一下退烧的事"));
		say(theirChat, "好的");
		// A message sent while blacklisted is refused with a toast.
		assertTrue(AppDriver.waitFor(() -> "对方已将你加入黑名单，消息发送失败".equals(AppDriver.lastToast()), 5000));
	}

	@Test
	public void theChatDetailsBlacklistEntryTurnsToRemovalOnceTheUserIsAdded() {
		// The entry's text changes after each confirmed change, from adding to removing and back
		// again.
		Activity chat = openChat(userPage(openFeed(), "低烧"));
		chat.findViewById(R.id.title_ib_right).performClick();
		Activity detail = AppDriver.follow(3000);
		TextView entry = (TextView) detail.findViewById(R.id.tv_forum_chats_personal_detail_join_blacklist);
		assertTrue(waitText(entry, "加入黑名单"));
		entry.performClick();
		popup(null).findViewById(R.id.pop_window_confirm).performClick();
		assertTrue(AppDriver.waitFor(() -> "移出黑名单".equals(entry.getText().toString()), 5000));
		entry.performClick();
		popup(null).findViewById(R.id.pop_window_confirm).performClick();
		assertTrue(AppDriver.waitFor(() -> "加入黑名单".equals(entry.getText().toString()), 5000));
	}

	@Test
	public void picturesOpenFullScreenFromAPostAndFromAChat() throws Exception {
		ForumActivity feed = openFeed();
		// shownImage finds the first shown picture inside the row's picture area.
		shownImage(row(feed, "低烧").findViewById(R.id.iv_ask_content)).performClick();
		Activity pager = AppDriver.follow(3000);
		assertTrue(pager instanceof ForumPicPreViewActivity);
		assertEquals("1/1", ((TextView) pager.findViewById(R.id.textView)).getText().toString());
		final ViewGroup pages = (ViewGroup) pager.findViewById(R.id.viewPager);
		// Waits until the first page has a width, because tap takes its coordinates from the
		// view's size.
		assertTrue(AppDriver.waitFor(() -> pages.getChildCount() > 0 && pages.getChildAt(0).getWidth() > 0, 3000));
		// A real touch is dispatched instead of performClick, so the page's own touch handling
		// decides whether the viewer closes.
		tap(pages.getChildAt(0));
		assertTrue(pager.isFinishing());

		Activity chat = openChat(userPage(feed, "低烧"));
		chat.findViewById(R.id.iv_forum_chats_addpic).performClick();
		face(chat.findViewById(R.id.add_forum_chats_add));
		shadowOf(chat).receiveResult(requested(chat), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("mine.png"))));
		assertTrue(AppDriver.waitFor(() -> "1001".equals(lastMessage(chat).getFrom()), 8000));
		// Drains the start records that the picture flow left.
		while (AppDriver.nextStarted() != null) {
			// the permission prompt of the picture menu
		}
		// Taps the first shown picture on the sent side of the chat.
		first(chat.findViewById(R.id.xlv_forum_chats_content), R.id.item_iv_customer_service_right_img).performClick();
		Activity photo = AppDriver.follow(3000);
		assertTrue(photo instanceof ForumDetailPhotoActivity);
		assertTrue(AppDriver.visibleTexts(photo).contains("图片详情"));
		// A tap on the zoom view must finish the photo screen.
		tap(photo.findViewById(R.id.zoom_image_view));
		assertTrue(photo.isFinishing());
	}

	@Test
	public void followScreensShowFollowedPostsFansAndFollowsAndStartAGroup() {
		openFeed();
		// open starts the screen directly, with nothing but its class.
		Activity follows = open(FollowsActivity.class);
		// Only followed authors' posts are listed.
		assertTrue(waitText(follows.findViewById(R.id.mlv_follows_post_list), "低烧"));
		assertFalse(AppDriver.visibleTexts(follows).toString().contains("真勇敢"));
		// The fans screen is opened for the user id passed in its extra.
		Activity fans = AppDriver.launch(new Intent(follows, FansListActivity.class).putExtra("userId", "1001"));
		assertTrue(waitText(fans.findViewById(R.id.slv_fans_list), "王医生"));
		assertTrue(waitText(fans.findViewById(R.id.slv_follows_list), "王医生"));

		// The from extra is set to the value this screen is given by the group list.
		Activity group = AppDriver.launch(new Intent(follows, ChatsCreateGroupActivity.class).putExtra("from", "ChatsGroupListActivity"));
		assertTrue(waitText(group.findViewById(R.id.mlv_forum_chats_group_create_follows_list), "王医生"));
		// A row tap selects the follow, and the title button asks for a group name in a popup.
		tapRow(group, "王医生");
		group.findViewById(R.id.title_btn_right).performClick();
		View name = popup(null);
		((TextView) name.findViewById(R.id.pop_window_hint_et)).setText("接种交流群");
		name.findViewById(R.id.pop_window_confirm).performClick();
		// Confirming the name finishes the screen.
		assertTrue(AppDriver.waitFor(group::isFinishing, 5000));
	}

	@Test
	public void postScreensShowAPostItsRepliesAndFavouritesAndTakeAnAnswer() {
		ForumActivity feed = openFeed();
		// The post object is passed as the data extra, taken from the feed's own list.
		Activity detail = AppDriver.launch(new Intent(feed, ForumDetailFamilyActivity.class)
				.putExtra("data", post(feed, "真勇敢")));
		assertTrue(waitText(detail.findViewById(R.id.ll_root), "真棒！回家多喝水，注意观察体温。"));
		Activity mine = AppDriver.launch(new Intent(feed, ForumDetailFamilyMeActivity.class)
				.putExtra("data", post(feed, "真勇敢")));
		assertTrue(waitText(mine.findViewById(R.id.ll_root), "真勇敢"));
		// Answering a reply there answers that comment.
		ListView replies = (ListView) mine.findViewById(R.id.list_answer);
		// Replies load asynchronously, so the test waits for a row to exist before clicking it.
		assertTrue(AppDriver.waitFor(() -> replies.getChildCount() > 0, 3000));
		replies.performItemClick(replies.getChildAt(0), 0, 0);
		((TextView) mine.findViewById(R.id.et_ask)).setText("谢谢提醒");
		mine.findViewById(R.id.tv_ask).performClick();
		// Polls the backend's store for the reply record with the typed text.
		assertTrue(AppDriver.waitFor(() -> stubserver.Backend.start().store.first("bbsReplies", "contexts", "谢谢提醒") != null, 5000));
		// The record's parentId ties the answer to the clicked comment.
		assertEquals("6101", stubserver.Backend.start().store.first("bbsReplies", "contexts", "谢谢提醒").get("parentId").getAsString());

		// The answer screen is given only a topic id.
		Activity answer = AppDriver.launch(new Intent(feed, ForumAnswerFamilyActivity.class).putExtra("topicId", "7101"));
		((TextView) answer.findViewById(R.id.et_send_qs)).setText("可以用温水擦擦额头");
		answer.findViewById(R.id.tv_create_send).performClick();
		assertTrue(AppDriver.waitFor(answer::isFinishing, 5000));
		// A successful answer finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());

		Activity favourites = open(ForumFavoriteActivity.class);
		assertTrue(waitText(favourites.findViewById(R.id.lv_ask_doctor), "低烧"));
		// The doctor page is opened for a doctor id and shows its title text.
		Activity doctorSays = AppDriver.launch(new Intent(feed, MyForumDetailActivity.class).putExtra("doctorId", "1002"));
		assertTrue(AppDriver.visibleTexts(doctorSays).contains("我的医生说"));
		Activity reply = open(ForumReplyActivity.class);
		// The reply button sets RESULT_OK right away; no waiting is needed.
		reply.findViewById(R.id.tv_forum_item_reply).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
	}

	@Test
	public void feedFragmentsShowEveryonesAndFollowedPosts() {
		openFeed();
		// A bare FragmentActivity hosts each fragment in turn.
		android.support.v4.app.FragmentActivity host = org.robolectric.Robolectric
				.buildActivity(android.support.v4.app.FragmentActivity.class).setup().visible().get();
		// commitNow attaches the fragment before the waiting starts.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FirendsFragment()).commitNow();
		assertTrue(waitText(host.getWindow().getDecorView(), "真勇敢"));
		assertTrue(AppDriver.visibleTexts(host).toString().contains("低烧"));
		// Replacing the fragment swaps everyone's posts for followed posts only.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FollowsFragment()).commitNow();
		assertTrue(waitText(host.getWindow().getDecorView(), "低烧"));
		assertFalse(AppDriver.visibleTexts(host).toString().contains("真勇敢"));
	}

	@Test
	public void groupChatTakesMessagesAndInvitations() {
		ForumActivity feed = openFeed();
		// The group chat is opened by type, name and session id extras.
		Activity group = AppDriver.launch(new Intent(feed, ChatsActivity.class).putExtra("type", "group")
				.putExtra("name", "宝宝接种交流群").putExtra("sessionId", "9102"));
		say(group, "大家好，我是小雨妈妈");
		assertTrue(waitText(group.findViewById(R.id.xlv_forum_chats_content), "大家好，我是小雨妈妈"));
		group.findViewById(R.id.title_ib_right).performClick();
		// The title button opens the invite screen for a result.
		final Activity invite = openForResult(group);
		assertTrue(AppDriver.visibleTexts(invite).contains("添加群员"));
		assertTrue(waitText(invite.findViewById(R.id.mlv_forum_chats_group_create_follows_list), "王医生"));
		tapRow(invite, "王医生");
		invite.findViewById(R.id.title_btn_right).performClick();
		// Sending the invite asks for confirmation, then the invite screen finishes.
		popup(null).findViewById(R.id.pop_window_confirm).performClick();
		assertTrue(AppDriver.waitFor(invite::isFinishing, 5000));
	}

	@Test
	public void emptyPostsAndRepliesAreRefusedByTheirScreens() {
		ForumActivity feed = openFeed();
		feed.findViewById(R.id.ll_send_post).performClick();
		Activity create = openForResult(feed);
		((TextView) create.findViewById(R.id.et_send_qs)).setText("   ");
		create.findViewById(R.id.title_btn_right).performClick();
		assertEquals("请输入内容", AppDriver.lastToast());
		assertFalse(create.isFinishing());

		Activity page = userPage(feed, "低烧");
		tapRow(page, "低烧");
		Activity detail = openForResult(page);
		detail.findViewById(R.id.ll_comment_count).performClick();
		// Sending with nothing typed is refused with its own toast.
		detail.findViewById(R.id.tv_ask).performClick();
		assertEquals("数据提交内容不能为空", AppDriver.lastToast());
	}

	@Test
	public void followingYourselfIsRefused() {
		ForumActivity feed = openFeed();
		// The own avatar opens the user's own page.
		feed.findViewById(R.id.iv_my_avatar).performClick();
		Activity mine = openForResult(feed);
		assertTrue(waitText(mine.findViewById(R.id.lv_ask_doctor), "真勇敢"));
		mine.findViewById(R.id.ll_bottom_follow).performClick();
		// Following oneself is refused with a toast.
		assertTrue(AppDriver.waitFor(() -> "不能关注自己".equals(AppDriver.lastToast()), 5000));
	}

	// ---- helpers ----

	/** Launches a screen that nothing in the app opens. */
	static Activity open(Class<? extends Activity> screen) {
		// The application is the intent's context, since no screen asks for this one.
		return AppDriver.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen));
	}

	/** The first shown picture inside a view. */
	static android.widget.ImageView shownImage(View view) {
		// Searches depth first with the view itself checked first; returns null when nothing shown
		// is a picture.
		if (view instanceof android.widget.ImageView && view.isShown()) {
			return (android.widget.ImageView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				android.widget.ImageView hit = shownImage(((ViewGroup) view).getChildAt(i));
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/** A finger tap in the middle of a view. */
	static void tap(View view) {
		// Both events share the down time; the up comes 50 ms later at the same point, the view's
		// middle, so a 40 by 30 view gets its touch at (20, 15).
		long now = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The request a screen just made of another app (a picture pick, a crop). */
	static Intent requested(Activity screen) {
		// Takes the start off AppDriver's record as well, then returns the intent the screen
		// started for a result.
		AppDriver.nextStarted();
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** The private chat from a user's page. */
	static Activity openChat(Activity page) {
		// An empty loop body: each call takes one earlier start off the record until none is left.
		while (AppDriver.nextStarted() != null) {
			// screens started earlier and already dealt with (a permission prompt)
		}
		page.findViewById(R.id.ll_bottom_chat).performClick();
		Activity chat = AppDriver.follow(5000);
		// Fails the test unless the chat button opened a chat screen within 5 seconds.
		assertTrue(chat instanceof ChatsActivity);
		return chat;
	}

	/** Types a message in a chat and sends it. */
	static void say(Activity chat, String words) {
		((TextView) chat.findViewById(R.id.et_forum_chats_ask)).setText(words);
		// The send button is the same one that sends emoji-only messages.
		chat.findViewById(R.id.tv_forum_chats_ask).performClick();
	}

	/** The last message a chat shows. */
	static ForumChatsContents lastMessage(Activity chat) {
		// Walks from the end backwards and skips items that are not messages.
		android.widget.ListView list = (android.widget.ListView) chat.findViewById(R.id.xlv_forum_chats_content);
		for (int i = list.getCount() - 1; i >= 0; i--) {
			if (list.getItemAtPosition(i) instanceof ForumChatsContents) {
				return (ForumChatsContents) list.getItemAtPosition(i);
			}
		}
		// When no message is found, an empty one is returned, so the polling conditions get an
		// object to test.
		return new ForumChatsContents();
	}

	/** Taps the row of a list that shows the words. */
	static void tapRow(Activity screen, String words) {
		// row returns a view whose parent is a list, so that cast holds; the position comes from
		// the list itself.
		View row = row(screen, words);
		android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** Taps the avatar on a post of the feed: the author's page, once their posts are shown. */
	static Activity userPage(Activity feed, String post) {
		// The avatar opens the author's page for a result; the page counts as ready once it lists
		// the post.
		row(feed, post).findViewById(R.id.rv_ask_avatar).performClick();
		Activity page = openForResult(feed);
		assertTrue(waitText(page.findViewById(R.id.lv_ask_doctor), post));
		return page;
	}

	/** The post of a list whose text holds the words. */
	static BbsQuestion post(Activity screen, String words) {
		// Items are either posts or posts wrapped with a bitmap; the wrapper is unwrapped before
		// the text is matched.
		android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.lv_ask_doctor);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			BbsQuestion q = item instanceof BbsQuestionBitmap ? ((BbsQuestionBitmap) item).getBbsQuestion()
					: item instanceof BbsQuestion ? (BbsQuestion) item : null;
			if (q != null && q.getContents().contains(words)) {
				return q;
			}
		}
		// No match ends the test with the searched words as its message.
		throw new AssertionError(words);
	}

	/** Waits until the app's progress dialog is gone (its request answered). */
	static boolean settled() {
		// A dialog that is null or no longer showing both count as settled.
		return AppDriver.waitFor(() -> com.welvezo.cvp.widget.DialogManager.currentDialog == null
				|| !com.welvezo.cvp.widget.DialogManager.currentDialog.isShowing(), 5000);
	}

	/**
	 * Maps each launched child to the intent that started it, so back can return the child's
	 * result for that request.
	 */
	private static final java.util.Map<Activity, Intent> requests = new java.util.HashMap<Activity, Intent>();

	/** Waits for the screen to start an activity for a result and launches it. */
	static Activity openForResult(final Activity parent) {
		// A one-element array holds the result, because the lambda cannot assign a local variable.
		final org.robolectric.shadows.ShadowActivity.IntentForResult[] started =
				new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
		// Polls for the parent's next start for a result, for up to 8 seconds.
		assertTrue(AppDriver.waitFor(() -> (started[0] = shadowOf(parent).getNextStartedActivityForResult()) != null, 8000));
		// The same start is also taken off AppDriver's record, so the drains in openChat find only
		// newer ones.
		AppDriver.nextStarted();
		Activity child = AppDriver.launch(started[0].intent);
		requests.put(child, started[0].intent);
		return child;
	}

	/** Hands the finished screen's result to the screen that asked for it. */
	static void back(Activity parent, Activity child) {
		// The child must already be finishing; its result code and intent are then delivered to
		// the parent under the recorded request.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(requests.get(child), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		// A short pause lets the parent handle the result.
		AppDriver.waitFor(() -> true, 200);
	}

	/** The first shown view with the id inside a list or grid. */
	static View first(View list, int id) {
		// Only direct children are checked, but findViewById also searches each child's
		// descendants; returns null if none is shown.
		ViewGroup group = (ViewGroup) list;
		for (int i = 0; i < group.getChildCount(); i++) {
			View hit = group.getChildAt(i).findViewById(id);
			if (hit != null && hit.isShown()) {
				return hit;
			}
		}
		return null;
	}

	/** Taps the first emoji of an emoji panel once it is shown. */
	static void face(final View panel) {
		// The panel may open after a delay, so its grid is polled first.
		assertTrue(AppDriver.waitFor(() -> shownGrid(panel) != null, 3000));
		// A null view at position 0 is enough for the grid's item listener to take the first
		// emoji.
		shownGrid(panel).performItemClick(null, 0, 0);
	}

	/** The emoji grid shown in an emoji panel. */
	static GridView shownGrid(View panel) {
		// getGlobalVisibleRect is true only for a grid that is at least partly on screen, so grids
		// on hidden pages of the panel are skipped.
		if (panel instanceof GridView && panel.getGlobalVisibleRect(new android.graphics.Rect())) {
			return (GridView) panel;
		}
		if (panel instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) panel).getChildCount(); i++) {
				GridView hit = shownGrid(((ViewGroup) panel).getChildAt(i));
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/** A picture in the device's camera folder, listed by the media store. */
	static File galleryPicture(String name) throws Exception {
		// Marks external storage as mounted before the camera folder is written in it.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		writePicture(file);
		// Registers the Gallery provider under the media authority.
		org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
		return file;
	}

	/** The media store's part: the pictures of the camera folder. */
	public static class Gallery extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A single _data column holds each file's path.
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] { "_data" });
			// listFiles gives null when the folder is missing; the cursor is then empty.
			File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
			for (File f : files == null ? new File[0] : files) {
				cursor.addRow(new Object[] { f.getPath() });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a JPEG image.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The home screen's family tile: the feed, once its posts are shown. */
	private static ForumActivity openFeed() {
		// Logs in as the parent and starts from the home screen.
		Activity home = AppDriver.loginParent();
		home.findViewById(R.id.ll_func_family).performClick();
		final ForumActivity feed = (ForumActivity) AppDriver.follow(3000);
		// the home tile asked for a result: that request is done with
		while (shadowOf(feed).getNextStartedActivityForResult() != null) {
		}
		// The feed is ready once the other parent's post is visible.
		assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(feed).toString().contains("低烧"), 5000));
		return feed;
	}

	/** The shown list row (or view group) holding a text. */
	static View row(Activity screen, String text) {
		// find ignores input fields, so typed text never counts as a match.
		View found = find(screen.getWindow().getDecorView(), text);
		assertNotNull(text, found);
		// Climbs from the text to the view whose parent is a list; the text must be inside one.
		while (!(found.getParent() instanceof android.widget.AbsListView)) {
			found = (View) found.getParent();
		}
		return found;
	}

	private static View find(View view, String text) {
		// Checks the view itself first, then its children in order, returning the first shown text
		// view whose text contains the words.
		if (view instanceof TextView && !(view instanceof EditText) && view.isShown()
				&& ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View hit = find(((ViewGroup) view).getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/** Clicks the view (if any) and returns the content of the popup window shown last. */
	static View popup(View anchor) {
		// A null anchor means the popup was opened by an earlier click.
		if (anchor != null) {
			anchor.performClick();
		}
		// A short pause lets the popup show.
		AppDriver.waitFor(() -> true, 100);
		// Takes the newest popup window of the whole application, not just of one screen.
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		return popup.getContentView();
	}

	/** Waits until the view shows the text. */
	static boolean waitText(final View view, final String text) {
		// Searches the view's root, so any shown text in the same window counts.
		return AppDriver.waitFor(() -> find(view.getRootView(), text) != null, 5000);
	}

	/** A small PNG in the app's cache folder. */
	static File picture(String name) throws Exception {
		// Written to the app's cache folder, so no external storage is needed.
		File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
		writePicture(file);
		return file;
	}

	static void writePicture(File file) throws Exception {
		// Parent folders are created first; the camera folder may not exist yet.
		file.getParentFile().mkdirs();
		// A 40 by 30 image filled with one colour; PNG is lossless, so the quality value 100 has
		// no effect.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3399cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
