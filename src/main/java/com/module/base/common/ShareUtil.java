/*
 * Builds share links and sends share requests for news items, circle posts and plain content. The
 * request goes to the clipboard, to ShareToMoreActivity, or to ThirdLoginManager. shareNews picks
 * a title and one preview image from a FlowNewsinfo and hands off to shareNewsArticle. The three
 * share entry points follow the same steps: check the activity and the network, default the title
 * to the app name, build a tracked URL, then switch on shareType. shareBaseUrl and
 * defaultShareIconUrl are static state set once per build flavor and read by every path.
 * Regex-based query helpers edit the URLs for both URL builders.
 */
package com.module.base.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.module.arouter.DispatcherUtils;
import com.module.base.R;
import com.module.base.user.third.ThirdLoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareUtil {
	/**
	 * Also works as a sentinel: both URL builders return this exact string unchanged, so the
	 * default link never gets share_to, ltk or other parameters.
	 */
	public static String shareBaseUrl = "http://www.news-share.example/";
	public static String defaultShareIconUrl = "http://icons.example/icon?id=2135673907254404553&quality=raw";

	static {
		// Runs once when the class loads. The icon checks form an else-if chain, so only the first
		// matching flavor sets the icon.
		if (CommonUtil.isGlobal()) {
			shareBaseUrl = "http://www.share-global.example/";
		}
		if (CommonUtil.isMata()) {
			defaultShareIconUrl = "http://icons.example/v1/icon?id=12808748456555549721&quality=raw";
		} else if (CommonUtil.isNoticias()) {
			defaultShareIconUrl = "http://icons.example/v1/icon?id=9282509270440109325&size=512*512&fmt=.png";
		} else if (CommonUtil.isNoticiasPro()) {
			defaultShareIconUrl = "http://icons.example/v1/icon?id=3809150389939402265&size=512*512&fmt=.png";
		} else if (CommonUtil.isNoticiasBoom()) {
			defaultShareIconUrl = "http://icons.example/v1/icon?id=435627627637600113&quality=raw";
		} else if (CommonUtil.isNoticiasBoomChile()) {
			defaultShareIconUrl = "http://icons.example/v1/icon?id=6778519264472645610&quality=raw";
		} else if (CommonUtil.isNoticiasBoomColombia()) {
			defaultShareIconUrl = "http://icons.example/v1/icon?id=1342976988372343224&quality=raw";
		}else if (CommonUtil.isNoticiasUsa()) {
			defaultShareIconUrl = "http://icons.example/v1/icon?id=18090073673301374305&quality=raw";
		}
	}

	/**
	 * for share news
	 * 
	 * @param activity
	 * @param item
	 * @param shareType
	 */
	public static void shareNews(Activity activity, int shareType, FlowNewsinfo item, String baseUrl,boolean isMyFavorite,String page) {
		// The network check comes before the null item check, so an offline user sees the toast
		// even when there is nothing to share; shareNewsArticle checks the network again.
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			ToastUtils.showShort(activity, activity.getResources().getString(R.string.app_net_failed));
			return;
		}

		if (activity != null) {
			activity.isFinishing();
		}

		if (item == null) {
			return;
		}

		// An empty baseUrl falls back to shareBaseUrl, which later makes buildShareUrl skip every
		// query parameter.
		baseUrl = TextUtils.isEmpty(baseUrl) ? shareBaseUrl : baseUrl;

		long contentId = item.id;
		String title = item.title;
		String desc = item.desc;

		// title
		if (TextUtils.isEmpty(title)) {
			// Only these two scenario codes get a localized fallback title. Any other untitled
			// item keeps its empty title, which shareNewsArticle replaces with the app name.
			if ("0x010125".equalsIgnoreCase(item.scenario)) {
				title = activity.getString(R.string.info_beauties_title_share_hint);
			} else if ("0x010126".equalsIgnoreCase(item.scenario)) {
				title = activity.getString(R.string.info_gif_title_share_hint);
			}
		}

		// image
		ArrayList<Imgs> images = item.list_images;
		// With no list images, the video thumbnail is used. When the item's list exists but is
		// empty, the thumbnail is appended to the item's own list.
		if ((images == null || images.size() == 0) && item.list_video != null && item.list_video.thumbnail != null) {
			if (images == null) {
				images = new ArrayList<Imgs>(1);
			}
			images.add(item.list_video.thumbnail);
		}

		ArrayList<String> imageUrls = new ArrayList<String>();
		// Only the first image counts. A missing or blank first URL falls back to
		// defaultShareIconUrl, so imageUrls always holds exactly one entry.
		if (images == null || images.size() < 1 || images.get(0) == null || TextUtils.isEmpty(images.get(0).img_url)) {
			imageUrls.add(defaultShareIconUrl);
		} else {
			String imgUrl = images.get(0).img_url;
			// The favorites path asks ImageUtils.composeImgUrl for a 486x255 variant; other
			// callers share the original URL.
			if (isMyFavorite) {
				imageUrls.add(ImageUtils.composeImgUrl(imgUrl, 486, 255));
			} else {
				imageUrls.add(imgUrl);
			}
		}

		// item is passed through so that buildShareUrl can read its linkType and ThirdLoginManager
		// receives the full news info.
		shareNewsArticle(activity, shareType, title, desc, baseUrl, imageUrls, contentId,item,page);
	}

	/**
	 * for share news
	 * 
	 * @param activity
	 * @param shareType
	 * @param title
	 *            share title
	 * @param content
	 *            share content
	 * @param url
	 *            share jump url
	 * @param imgUrls
	 *            share images url
	 * @return true-request executed, false-request ignored.
	 */
	public static boolean shareContent(Activity activity, int shareType, String title, String content, String url, List<String> imgUrls) {
		// Returns false with no side effects when the activity is null or finishing. When offline
		// it also shows a toast before returning false.
		if (activity == null || activity.isFinishing()) {
			return false;
		}

		if (!NetworkUtil.isNetworkAvailable(activity)) {
			ToastUtils.showShort(activity, activity.getResources().getString(R.string.app_net_failed));
			return false;
		}

		if (StringUtils.isEmpty(title)) {
			title = activity.getString(R.string.app_name);
		}

		url = TextUtils.isEmpty(url) ? shareBaseUrl : url;
		// A null item means link_type is removed from the URL rather than added.
		url = buildShareUrl(url, shareType, null);

		String shareTo = null;
		// shareType -1 to 5 maps to channel tags. Type 4 copies the final URL; type 5 opens
		// ShareToMoreActivity with title, content and url joined by newlines. Unknown types leave
		// shareTo null but still return true.
		switch (shareType) {
		case -1:
			shareTo = "share_recommendation";
			break;
		case 0:
			shareTo = "share_facebook";
			break;
		case 1:
			shareTo = "share_whatsapp";
			break;
		case 2:
			shareTo = "share_messenger";
			break;
		case 3:
			shareTo = "share_twitter";
			break;
		case 4:
			shareTo = "share_copylink";
			copyToClipboard(activity, url);
			break;
		case 5:
			shareTo = "share_more";
			Intent intent = new Intent(activity, ShareToMoreActivity.class);
			intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", title, content, url));
			activity.startActivity(intent);
			break;
		default:
			break;
		}

		// Only types -1 to 3 reach ThirdLoginManager. The manager is fetched under the "ShareUtil"
		// tag and unregistered right after the call.
		if (shareType >= -1 && shareType <= 3) {
			ThirdLoginManager mgr = ThirdLoginManager.getInstance(activity, "ShareUtil");
			mgr.share(activity, shareTo, title, content, url, imgUrls);
			mgr.unRegister("ShareUtil");
		}

		return true;
	}

	/**
	 * for share news
	 * 
	 * @param activity
	 * @param shareType
	 * @param title
	 *            share title
	 * @param content
	 *            share content
	 * @param baseUrl
	 *            share jump url
	 * @param imgUrls
	 *            share images url
	 * @return true-request executed, false-request ignored.
	 */
	public static boolean shareNewsArticle(Activity activity, int shareType, String title, String content, String baseUrl, List<String> imgUrls,long contentId,FlowNewsinfo itemInfo,String page) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}

		if (!NetworkUtil.isNetworkAvailable(activity)) {
			ToastUtils.showShort(activity, activity.getResources().getString(R.string.app_net_failed));
			return false;
		}

		if (StringUtils.isEmpty(title)) {
			title = activity.getString(R.string.app_name);
		}
		
		// Types 0 and up report a "share" event for itemInfo.content_id before the URL is built;
		// -1 does not. For those types itemInfo must be non-null.
		if (shareType>=0){
			DispatcherUtils.callIntegrationService("share", itemInfo.content_id);
		}

		String url = TextUtils.isEmpty(baseUrl) ? shareBaseUrl : baseUrl;
		// Unlike shareContent, itemInfo is passed here so that link_type can be added.
		url = buildShareUrl(url, shareType, itemInfo);

		String shareTo = null;
		switch (shareType) {
		case -1:
			shareTo = "share_recommendation";
			break;
		case 0:
			shareTo = "share_facebook";
			break;
		case 1:
			shareTo = "share_whatsapp";
			break;
		case 2:
			shareTo = "share_messenger";
			break;
		case 3:
			shareTo = "share_twitter";
			break;
		case 4:
			shareTo = "share_copylink";
			copyToClipboard(activity, url);
			break;
		case 5:
			shareTo = "share_more";
			Intent intent = new Intent(activity, ShareToMoreActivity.class);
			intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", title, content, url));
			activity.startActivity(intent);
			break;
		default:
			break;
		}

		if (shareType >= -1 && shareType <= 3) {
			ThirdLoginManager mgr = ThirdLoginManager.getInstance(activity, "ShareUtil");
			// Calls shareNews with the item and page, where shareContent calls share.
			mgr.shareNews(activity, shareTo, title, content, url, imgUrls,itemInfo,page);
			mgr.unRegister("ShareUtil");
		}

		return true;
	}

	/**
	 * Same flow as shareNewsArticle, except there is no integration event, the circle and post ids
	 * go into the URL, and one image URL goes to shareText.
	 */
	public static boolean shareToCircle(Activity activity, int shareType, String title, String content, String baseUrl,String cicleId,String postId,String imageUrl) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}

		if (!NetworkUtil.isNetworkAvailable(activity)) {
			ToastUtils.showShort(activity, activity.getResources().getString(R.string.app_net_failed));
			return false;
		}

		if (StringUtils.isEmpty(title)) {
			title = activity.getString(R.string.app_name);
		}

		String url = TextUtils.isEmpty(baseUrl) ? shareBaseUrl : baseUrl;
		url = buildCircleShareUrl(url, shareType,cicleId,postId);

		String shareTo = null;
		switch (shareType) {
		case -1:
			shareTo = "share_recommendation";
			break;
		case 0:
			shareTo = "share_facebook";
			break;
		case 1:
			shareTo = "share_whatsapp";
			break;
		case 2:
			shareTo = "share_messenger";
			break;
		case 3:
			shareTo = "share_twitter";
			break;
		case 4:
			shareTo = "share_copylink";
			copyToClipboard(activity, url);
			break;
		case 5:
			shareTo = "share_more";
			Intent intent = new Intent(activity, ShareToMoreActivity.class);
			intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", title, content, url));
			activity.startActivity(intent);
			break;
		default:
			break;
		}

		if (shareType >= -1 && shareType <= 3) {
			ThirdLoginManager mgr = ThirdLoginManager.getInstance(activity, "ShareUtil");
			mgr.shareText(activity, shareTo, title, content, url, imageUrl);
			mgr.unRegister("ShareUtil");
		}

		return true;
	}

	/**
	 * copy to ClipboardManager
	 * 
	 * @param activity
	 * @param value
	 */
	public static void copyToClipboard(Activity activity, String value) {
		// Empty values are not copied, but the success toast is still shown.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		if (StringUtils.isNotEmpty(value)) {
			clipboard.setText(value);
		}
		// Uses the application context for the toast.
		ToastUtils.showLong(activity.getApplicationContext(), activity.getString(R.string.copy_success));
	}

	private static String buildShareUrl(String baseUrl, int shareType, FlowNewsinfo itemInfo) {
		// The check is an exact string match, so only the unchanged default skips parameters; any
		// other base URL gets them.
		if (shareBaseUrl.equals(baseUrl)) {
			return baseUrl;
		}

		String shareTo = null;
		// -1 and unknown types leave shareTo null, so addUrlParam removes any existing share_to
		// instead of adding one.
		switch (shareType) {
		case 0:
			shareTo = "facebook";
			break;
		case 1:
			shareTo = "whatsapp";
			break;
		case 2:
			shareTo = "messenger";
			break;
		case 3:
			shareTo = "twitter";
			break;
		case 4:
			shareTo = "copylink";
			break;
		case 5:
			shareTo = "more";
			break;
		default:
			break;
		}

		final String ltk = CommonParams.getInstance().getLtk();
		String linkType = itemInfo != null ? itemInfo.linkType : null;
		String url = baseUrl;
		// Example: base "u?id=7", shareType 1, ltk "k", null linkType gives
		// "u?id=7&share_to=whatsapp&ltk=k"; the null link_type removes nothing because the key is
		// not there.
		url = addUrlParam(url, "share_to", shareTo);
		url = addUrlParam(url, "ltk", ltk);
		url = addUrlParam(url, "link_type", linkType);

		return url;
	}
	
	private static String buildCircleShareUrl(String baseUrl, int shareType, String circleId, String postId) {
		if (shareBaseUrl.equals(baseUrl)) {
			return baseUrl;
		}

		String shareTo = null;
		switch (shareType) {
		case 0:
			shareTo = "facebook";
			break;
		case 1:
			shareTo = "whatsapp";
			break;
		case 2:
			shareTo = "messenger";
			break;
		case 3:
			shareTo = "twitter";
			break;
		case 4:
			shareTo = "copylink";
			break;
		case 5:
			shareTo = "more";
			break;
		default:
			break;
		}

		final String ltk = CommonParams.getInstance().getLtk();
		String url = baseUrl;
		url = addUrlParam(url, "share_to", shareTo);
		url = addUrlParam(url, "ltk", ltk);
		// removeEmpty is false here, so an empty circle or post id keeps any value already in the
		// URL.
		url = setUrlParam(url, "circleId", circleId, false);
		url = setUrlParam(url, "postId", postId, false);

		return url;
	}
	
	/**
	 * Empty values remove the key instead of leaving the URL as is.
	 */
	public static String addUrlParam(String url, String key, String value) {
		return setUrlParam(url, key, value, true);
	}

	/**
	 * An empty url or key returns the url unchanged. An empty value either removes the key or
	 * leaves the url alone, depending on removeEmpty.
	 */
	public static String setUrlParam(String url, String key, String value, boolean removeEmpty) {
		if (url == null || url.length() == 0)
			return url;

		if (key == null || key.length() == 0)
			return url;

		if (value == null || value.length() == 0)
			return removeEmpty ? removeUrlParam(url, key) : url;

		Pattern p = Pattern.compile("(" + key + "=[^&]*)");
		Matcher m = p.matcher(url);
		// An existing key has its value replaced in place. Otherwise the pair is appended after
		// "?" or "&". Example: ("a","x","1") gives "a?x=1", then ("a?x=1","y","2") gives
		// "a?x=1&y=2".
		if (m.find()) {
			return replaceUrlParam(url, key, value);
		} else if (!url.contains("?")) {
			url += "?";
			url += key + "=" + value;
		} else {
			url += "&" + key + "=" + value;
		}

		return url;
	}

	public static String removeUrlParam(String url, String key) {
		return replaceUrlParam(url, key, null);
	}

	public static String replaceUrlParam(String url, String key, String value) {
		if (url == null || url.length() == 0)
			return url;

		if (key == null || key.length() == 0)
			return url;

		if (value == null || value.length() == 0) {
			// Removal matches only a pair preceded by "&". Removing b from "u?a=1&b=2" gives
			// "u?a=1", while "u?b=2" stays unchanged.
			url = url.replaceAll("&(" + key + "=[^&]*)", "");
		} else {
			// Every occurrence of key= up to the next "&" is rewritten to the new pair.
			url = url.replaceAll("(" + key + "=[^&]*)", key + "=" + value);
		}

		return url;
	}
}
