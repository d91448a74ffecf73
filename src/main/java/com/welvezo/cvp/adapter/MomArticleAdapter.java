/*
 * Binds a list of MomArticleBitmap rows to article item views that show an image, title, click
 * count and thumbs-up count, with favorite, share and thumbs-up buttons on each row. The click
 * handlers in getView capture the row's position and article and call addFavorite, deleteFavorite
 * or likeArticle. Those methods post a JSON body through InitAsyncHttp. On a successful reply they
 * change the MomArticle inside the shared articles list and call notifyDataSetChanged, so getView
 * redraws from the updated model. pendingLikes holds the articles whose thumbs-up request is still
 * in flight. The constructor also sets a scroll listener that pauses Glide requests during a
 * fling.
 */
package com.welvezo.cvp.adapter;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.UtilShare;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.MomArticle;
import com.welvezo.cvp.entity.MomArticleBitmap;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.MyListView2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MomArticleAdapter extends BaseAdapter {
	/**
	 * Tag passed to every AppLogger call in the request callbacks below.
	 */
	private String logTag = "MomSchoolAdapter";
	private Context context;
	private LayoutInflater inflater;
	private List<MomArticleBitmap> articles;
	private FavoriteUtil favoriteUtil;
	/**
	 * Written by the doAfterAdd callback that the favorite click handler registers on
	 * favoriteUtil.
	 */
	private String lastFavoriteId;
	/**
	 * Articles with a thumbs-up request in flight. likeArticle adds the article before posting,
	 * and both onSuccess and onFailure remove it, so the click guard in getView only blocks repeat
	 * taps while a request is outstanding.
	 */
	private final Set<MomArticle> pendingLikes = new HashSet<MomArticle>();
	private MyListView2 listView;
	private int lastPosition = 0;

	public MomArticleAdapter(Context context,
							 List<MomArticleBitmap> articles,
                             MyListView2 listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.articles = articles;
		this.listView = listView;
		this.favoriteUtil = new FavoriteUtil();
        // AbsListView holds a single scroll listener, so this replaces any listener already set on
        // the list passed in.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_FLING) {
                    GlideHelper.getRequestManager(context).pauseRequests();
                }

                // Only a fling pauses loading. Images queued during the fling start once the list
                // settles or the user drags it by touch.
                if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                	GlideHelper.getRequestManager(context).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
	}

	/**
	 * Stores the reference it is given rather than a copy. Pending request callbacks index into
	 * whichever list is current when they run, using the position captured at click time.
	 */
	public void setArticles(List<MomArticleBitmap> articles) {
		this.articles = articles;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.articles.size();
	}

	@Override
	public Object getItem(int position) {
		return this.articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final MomArticleViewHolder clickHolder;
		final MomArticleViewHolder holder;
		// The article is looked up again on every bind, and the listeners below capture it and the
		// position as finals, so a recycled row gets new listeners for its new item each time.
		final MomArticle article = this.articles.get(position).getMomArticle();
		final User user = PrefsUtil.getUser(context);
		// Views are looked up only when a row is first inflated. Recycled rows reuse the holder
		// stored in the view's tag.
		if (convertView == null) {
            holder = new MomArticleViewHolder();
			convertView = inflater.inflate(R.layout.momschool_item, parent,
					false);
			holder.picture = (ImageView) convertView
					.findViewById(R.id.iv_picture);
			holder.date = (TextView) convertView.findViewById(R.id.tv_dat);
			holder.num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.favoriteIcon = (ImageView) convertView
					.findViewById(R.id.iv_favorite);
			holder.shareIcon = (ImageView) convertView
					.findViewById(R.id.iv_share);
			holder.agreeNum = (TextView) convertView
					.findViewById(R.id.tv_agree_num);
			holder.agreeIcon = (ImageView) convertView
					.findViewById(R.id.iv_agree);
			holder.agreeLayout = convertView
					.findViewById(R.id.layout_agree);
			convertView.setTag(holder);
		} else {
			holder = (MomArticleViewHolder) convertView.getTag();
		}
		holder.num.setText(" "+ article.getClicknum());
		holder.agreeNum.setText(""+ article.getThumbsupNum());
		String url = "";
		// A getIsThumbsup value below 1 gets the mom_school_fabulous_hui drawable, and 1 or more
		// gets mom_school_fabulous; likeArticle raises the value from 0 to 1 on success.
		if (article.getIsThumbsup() < 1) {
			holder.agreeIcon.setImageResource(R.drawable.mom_school_fabulous_hui);
		} else {
			holder.agreeIcon.setImageResource(R.drawable.mom_school_fabulous);
		}

        // Captured by the thumbs-up listener so it can update this row's icon and count before the
        // server replies.
        clickHolder = holder;
		holder.agreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap only acts when the article isn't thumbed yet and has no pending request.
				// The display is updated at once: a thumbsupNum of 7 shows 8. The model itself is
				// incremented only in likeArticle's onSuccess. After a failure the model keeps 7,
				// and the next rebind shows 7 again.
				if (article.getIsThumbsup() < 1 && !pendingLikes.contains(article)) {
					int agreeNum = articles.get(position).getMomArticle().getThumbsupNum()+1;
					clickHolder.agreeIcon.setImageResource(R.drawable.mom_school_fabulous);
					clickHolder.agreeNum.setText(""+agreeNum);
					// Type 94 is never 3, so likeArticle sends the title as conText and the link
					// as name.
					likeArticle(context, article.getTitle()+"", article.getLinkurl(), 94,position);
				}
			}
		});

		url = article.getImageurl();
        ImageLoadUtil.loadImageByType(context, url, holder.picture, 3);
		holder.date.setText(article.getTitle());
		if (article.isFavorite()) {
			holder.favoriteIcon.setImageResource(R.drawable.shouchang_x_s);
		} else {
			holder.favoriteIcon.setImageResource(R.drawable.shouchang_x);
		}
		holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is shown before branching, so every path must close it: the
				// empty-id branch closes it here, and the other paths close it in the request
				// callbacks.
				DialogManager.showProgress(context);
				if (article.isFavorite()) {
					// A favorited article with a null or empty favoriteId has nothing to delete
					// by, so only the dialog is closed and the row stays favorited.
					if (article.getFavoriteId() != null
							&& !article.getFavoriteId().equals("")
							&& !article.getFavoriteId().isEmpty()) {
						deleteFavorite(context, article.getFavoriteId(), position);
					} else {
						DialogManager.dismissCurrent();
					}
				} else {
					// Registers a callback that stores the id handed to doAfterAdd in
					// lastFavoriteId.
					favoriteUtil.setAddFavoriteListener(new FavoriteUtil.AddFavoriteListener() {
						@Override
						public void doAfterAdd(String id) {
							lastFavoriteId = id;
						}
					});
					// Type 2 is not 3, so addFavorite sends the title as conText and the link as
					// name.
					addFavorite(context, article.getTitle()+"", article.getLinkurl(), 2, position);
				}
			}
		});

		holder.shareIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilShare.showShare(context, article.getTitle(), article.getLinkurl(),"",article.getImageurl(),article.getTitle()+"",2,position,"");
			}
		});
		return convertView;
	}

	// Adds the article to the user's favorites and stores the returned favorite id
	private void addFavorite(final Context context, String text, String link, int type,
							 final int position) {
		// Assumes a logged-in user, because the user and its user info are dereferenced without a
		// check.
		User user = PrefsUtil.getUser(context);
		Map<String, Object> cond = new HashMap<String, Object>();
		cond.put("staffId", user.getUserInfo().getId());
		cond.put("type", type + "");
		// The "p" key carries the article id converted to a string.
		cond.put("p", articles.get(position).getMomArticle().getId()+"");
		// Neither call site in this class passes 3, so the body always takes the conText/name
		// branch.
		if (type == 3) {
			cond.put("objectId", text);
		} else {
			cond.put("conText", text);
			cond.put("name", link);
		}
		// For type 2 the map serialises to a JSON object with staffId, "type":"2", "p" set to the
		// article id, conText and name.
		Gson gson = new Gson();
		String postBody = gson.toJson(cond);
		AsyncHttpClient params = new AsyncHttpClient();
		InitAsyncHttp.post(params, context, "/staffinfo/insert", postBody,
				new MyAsyncHttpResponseHandler(context, "/staffinfo/insert",
						postBody) {
					@Override
					public void onStart() {
						AppLogger.info(logTag, "post is Starting");
					}

					// A network or HTTP failure only closes the dialog. The article stays
					// unfavorited, and a later tap retries.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						DialogManager.dismissCurrent();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						AppLogger.info(logTag, "Success" + new String(responseBody));
						String responseStr = new String(responseBody);
						// The dialog is closed before the reply is parsed, so a parse problem
						// can't leave it showing.
						DialogManager.dismissCurrent();
						if (TextTool.isNotEmpty(responseStr)) {
							ApiCallResult<Object> resqonce = ApiManagerUtil.getCommonApiResult(context, responseStr);
							// The favorite flag is set before the id is read. If the data string
							// lacks an "id" field, the JSONException is caught and the article
							// stays favorited but keeps its previous favoriteId.
							if (resqonce.isSuccess()) {
								articles.get(position).getMomArticle().setFavorite(true);
								try {
									JSONObject obj = new JSONObject(resqonce.getDataString());
									String id = obj.getString("id");
									AppLogger.info(logTag, "result:" + id);
									articles.get(position).getMomArticle().setFavoriteId(id);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error(logTag, "resqonce is null");
						}
						// Runs whatever the outcome, so the favorite icon is redrawn from the
						// model.
						notifyDataSetChanged();
					}
				});
	}

    // Removes the favorite with the given id
    private void deleteFavorite(final Context context,  String delId, final int position) {
		// The delete body is a single-field JSON object holding only the favorite id.
		Map<String, String> cond = new HashMap<>();
		cond.put("id", delId);
		AppLogger.error(logTag, "del_id : " + delId);
		Gson gson = new Gson();
		String postBody = gson.toJson(cond);
		AsyncHttpClient params = new AsyncHttpClient();
		InitAsyncHttp.post(params, context, "/staffinfo/delete", postBody,
				new MyAsyncHttpResponseHandler(context, "/staffinfo/delete",
						postBody) {
					@Override
					public void onStart() {
						AppLogger.info(logTag, "post is Starting");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						DialogManager.dismissCurrent();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						AppLogger.info(logTag, "Success" + new String(responseBody));
						String responseStr = new String(responseBody);
						DialogManager.dismissCurrent();
						if (TextTool.isNotEmpty(responseStr)) {
							ApiCallResult<Object> resqonce = ApiManagerUtil.getCommonApiResult(context, responseStr);
							// Clearing both the flag and the id sends the next tap on this row
							// back through addFavorite.
							if (resqonce.isSuccess()) {
								articles.get(position).getMomArticle().setFavorite(false);
								articles.get(position).getMomArticle().setFavoriteId(null);
							}
						} else {
							AppLogger.error(logTag, "resqonce is null");
							DialogManager.dismissCurrent();
						}
						notifyDataSetChanged();
					}
				});
	}

	// Sends a thumbs-up for the article and updates its local counters
	private void likeArticle(final Context context, String text, String link, int type,
							 final int position) {
		// Added before the request is posted, so a second tap during the round trip fails the
		// contains check in getView.
		final MomArticle likedArticle = articles.get(position).getMomArticle();
		pendingLikes.add(likedArticle);
		User user = PrefsUtil.getUser(context);
		final Map<String, Object> cond = new HashMap<String, Object>();
		cond.put("staffId", user.getUserInfo().getId());
		cond.put("type", type + "");
		cond.put("p", articles.get(position).getMomArticle().getId()+"");
		if (type == 3) {
			cond.put("objectId", text);
		} else {
			cond.put("conText", text);
			cond.put("name", link);
		}
		Gson gson = new Gson();
		String postBody = gson.toJson(cond);
		AsyncHttpClient params = new AsyncHttpClient();
		// Posts to the same endpoint as addFavorite. The two requests differ in the type value the
		// callers pass, 94 here and 2 there.
		InitAsyncHttp.post(params, context, "/staffinfo/insert", postBody,
				new MyAsyncHttpResponseHandler(context, "/staffinfo/insert",
						postBody) {
					@Override
					public void onStart() {
						AppLogger.info(logTag, "post is Starting");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// Removing the article re-enables the thumbs-up tap. No progress dialog is
						// used in this flow, so there is nothing to close.
						pendingLikes.remove(likedArticle);
						super.onFailure(statusCode, headers, responseBody, error);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						AppLogger.info(logTag, "Success" + new String(responseBody));
						String responseStr = new String(responseBody);
						// Removed before the reply is parsed, so a reply that isn't a success
						// still frees the article for another tap.
						pendingLikes.remove(likedArticle);
						if (TextTool.isNotEmpty(responseStr)) {
							ApiCallResult<Object> resqonce = ApiManagerUtil.getCommonApiResult(context, responseStr);
							if (resqonce.isSuccess()) {
								try {
									// The parsed object is not read. If the data string isn't a
									// JSON object, the constructor throws and both counters stay
									// unchanged.
									JSONObject obj = new JSONObject(resqonce.getDataString());
									// Raises isThumbsup, for example from 0 to 1, which turns the
									// icon coloured on redraw and makes the click guard reject
									// later taps. thumbsupNum goes from 7 to 8, matching the
									// number already shown.
									int isThumbsUp = articles.get(position).getMomArticle().getIsThumbsup()+1;
									articles.get(position).getMomArticle().setIsThumbsup(isThumbsUp);
									int dianzanshu = articles.get(position).getMomArticle().getThumbsupNum()+1;
									articles.get(position).getMomArticle().setThumbsupNum(dianzanshu);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppLogger.error(logTag, "resqonce is null");
						}
						// Rebinds every visible row from the updated model, replacing the
						// optimistic values.
						notifyDataSetChanged();
					}
				});
	}

	/**
	 * Caches the views found once per inflated article row.
	 */
	private class MomArticleViewHolder {
		public ImageView picture;
		public TextView date;
        public TextView num;
		public ImageView favoriteIcon;
		public ImageView shareIcon;
		public TextView agreeNum;
		public ImageView agreeIcon;
		public View agreeLayout;
	}
}
