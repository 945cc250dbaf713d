/*
 * Shows an ad inside a full-screen translucent dialog and handles clicks on it. A click runs
 * openTarget: phone, SMS, mail and map actions go to system intents, and any other target opens in
 * an in-dialog WebView built by showAd. The dialog has a six-region bottom bar and a horizontally
 * paged info panel of items. Touch input is routed by comparing raw pixel points against HitArea
 * rectangles that the constructor computes once. State is shared between this object and its inner
 * BrowserDialog through fields such as items, infoPanel, page and loaded. The static
 * AdResources.browserShowing flag stops a second browser from opening while one is shown.
 */
package com.evranex.adsdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class AdSlideView implements View.OnClickListener
{
	private final int startMode = 1;
	private final int endMode = 2;
	final String apiUrl = "http://api.example/sdkapi.php";
	
	/**
	 * Reset to 0 by slideIn each time the browser slides into view.
	 */
	int slideState = 0;
	/**
	 * Delay before message 1 is sent to the handler after slideOut starts. At 700 ms it is longer
	 * than the 500 ms slide animation, so the slide has finished when the message arrives.
	 */
	private int delayMs = 700;
	
    Context context;
    Handler handler;
    AdInfo settings;
    CaseeAdView adView;
    BrowserDialog dialog;
    WebView webView = null;
    private RelativeLayout container = null;
    /**
     * List of HashMaps read by key: "bitmap", "title", "size", "author", "fee_type", "content" and
     * "url". It is null until fetched and is cleared again by slideIn.
     */
    ArrayList items;
    private HitArea toggleHit;
    private HitArea backHit;
    private HitArea forwardHit;
    private HitArea reloadHit;
    private HitArea searchHit;
    private HitArea openHit;
    /**
     * Band over the info panel: a tap here opens the current item, and a horizontal drag here
     * changes the page.
     */
    private HitArea swipeArea;
    /**
     * Region above the info panel: while the panel is visible, a tap here hides it.
     */
    private HitArea hideArea;
    private RelativeLayout leftShade;
    private RelativeLayout rightShade;
    private RelativeLayout infoPanel;
    private ImageView background;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private ImageView openButton;
    private ImageView exitButton;
    private ImageButton firstDownloadButton;
    ImageView loadingIcon;
    ImageView logoView;
    RelativeLayout handView;
    /**
     * 30 dp in pixels. All bar, button and panel sizes are fractions or multiples of this value;
     * for example, the bar height is 6/4 of it.
     */
    private int dpUnit;  //控件高度
    boolean ready = true;
    /**
     * Last URL given to showAd; the search region of the bar uses it.
     */
    String adUrl;
    
    /**
     * Hit regions are computed here from the current screen size, so context must be an Activity.
     * Clearing browserShowing lets the first click open a browser.
     */
    AdSlideView(Context context, AdInfo settings, CaseeAdView adview)
    {
		handler =new BrowserHandler(this);
    	this.context = context;
    	this.settings = settings;
    	this.adView = adview;
        AdResources.browserShowing = false;
        initRegions(context, adview);
    }

    /**
     * Builds one page of the info panel for items[order]. Every view is offset by screenWidth *
     * order, so page n starts n screen widths to the right, and slideTo shows it by translating
     * the panel left. Each item map must hold non-null title, size, author, fee_type and content
     * strings, because length() is called on each one.
     */
    private void addItem(int screenWidth, int screenHeight, int order, int shadeWidth)
    {
        ImageView thumb = new ImageView(context);
        Bitmap thumbBitmap = (Bitmap)((HashMap)items.get(order)).get("bitmap");
        thumb.setBackgroundDrawable(new BitmapDrawable(thumbBitmap));
        RelativeLayout.LayoutParams thumbLayoutParams = new RelativeLayout.LayoutParams(150 * dpUnit / 100, 150 * dpUnit / 100);
        // With dpUnit 60 and screenWidth 720, item 1's thumbnail sits at x = 720 + 20 = 740 and y
        // = 24, and is 90 px square.
        thumbLayoutParams.setMargins(screenWidth * order + dpUnit / 3, 40 * dpUnit / 100, 0, 0);
        infoPanel.addView(thumb, thumbLayoutParams);

        TextView name = new TextView(context);
        String nameStr = (String)((HashMap)items.get(order)).get("title");
        // Titles longer than 8 characters keep 7, then are cut at the first space. For example,
        // "Super Puzzle Game" becomes "Super P" and then "Super".
        if (nameStr.length() > 8)
            nameStr = nameStr.substring(0, 7);
        if (nameStr.indexOf(' ') != -1)
            nameStr = nameStr.substring(0, nameStr.indexOf(' '));
        name.setText(nameStr);
        name.setTextSize(18);
        name.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameLayoutParams.setMargins(screenWidth * order + 2 * dpUnit, dpUnit / 4, 0, 0);
        infoPanel.addView(name, nameLayoutParams);

        TextView size = new TextView(context);
        String sizeStr = (String)((HashMap)items.get(order)).get("size");
        // Strings longer than 10 characters keep their first 9. The author and fee type fields
        // below follow the same rule.
        if (sizeStr.length() > 10)
            sizeStr = sizeStr.substring(0, 9);
        size.setText(sizeStr);
        size.setTextSize(15);
        size.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams sizeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sizeLayoutParams.setMargins((1 + order) * screenWidth - 4 * dpUnit, dpUnit / 4, 0, 0);
        infoPanel.addView(size, sizeLayoutParams);

        ImageButton downloadButton = new ImageButton(context);
        // Item 0's button is kept so that showItems can start the bounce animation on it.
        if (order == 0)
            firstDownloadButton = downloadButton;
        InputStream downloadis = AdResources.class.getResourceAsStream("webview_download_icon_up.png");
        Bitmap downloadBitmap = BitmapFactory.decodeStream(downloadis);
        downloadButton.setBackgroundDrawable(new BitmapDrawable(downloadBitmap));
        RelativeLayout.LayoutParams downloadLayoutParams = new RelativeLayout.LayoutParams(dpUnit, dpUnit);
        // Right-aligns the button within the item's page: page end minus the icon's pixel width
        // minus half a unit.
        downloadLayoutParams.setMargins((1 + order) * screenWidth - downloadBitmap.getWidth() - dpUnit / 2, dpUnit / 2, 0, 0);
        infoPanel.addView(downloadButton, downloadLayoutParams);
        downloadButton.setOnClickListener(new DownloadClickListener(this));

        TextView author = new TextView(context);
        String authorStr = (String)((HashMap)items.get(order)).get("author");
        if (authorStr.length() > 10)
            authorStr = authorStr.substring(0, 9);
        author.setText(authorStr);
        author.setTextSize(15);
        author.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams authorLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        authorLayoutParams.setMargins(screenWidth * order + 2 * dpUnit, 120 * dpUnit / 100, 0, 0);
        infoPanel.addView(author, authorLayoutParams);

        TextView feeType = new TextView(context);
        String feeTypeStr = (String)((HashMap)items.get(order)).get("fee_type");
        if (feeTypeStr.length() > 10)
            feeTypeStr = feeTypeStr.substring(0, 9);
        feeType.setText(feeTypeStr);
        feeType.setTextSize(15);
        feeType.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams feeTypeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        feeTypeLayoutParams.setMargins((1 + order) * screenWidth - 4 * dpUnit, 120 * dpUnit / 100, 0, 0);
        infoPanel.addView(feeType, feeTypeLayoutParams);

        // The summary limit depends on orientation: 120 characters in landscape and 70 in
        // portrait.
        int sLen = 120;
        if (screenWidth > screenHeight) {
            sLen = 120;
        } else {
            sLen = 70;
        }

        TextView summary = new TextView(context);
        String summaryStr = (String)((HashMap)items.get(order)).get("content");
        // Tags are stripped before the prompt is appended, so only the appended font and underline
        // markup reaches Html.fromHtml.
        summaryStr = summaryStr.replaceAll("<[^>]*>", "");
        
        if (summaryStr.length() > sLen) {
            // A summary longer than the limit keeps sLen - 1 characters: 119 in landscape, 69 in
            // portrait.
            summaryStr = summaryStr.substring(0, sLen - 1);
        }
        summaryStr = "    " + summaryStr;
        // Adds a red, underlined call-to-action after an ellipsis; Html.fromHtml renders it as
        // styled text.
        summaryStr = summaryStr + "....<font color='red' ><u>点击下载</u></font> !";
        summary.setText(Html.fromHtml(summaryStr));
        summary.setTextSize(15);
        summary.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams summaryLayoutParams = new RelativeLayout.LayoutParams(
                screenWidth, 325 * dpUnit / 100);
        // The left margin skips the shade image width on each page. The right margin grows as
        // order falls, so item 0 is padded by four page widths plus the shade.
        summaryLayoutParams.setMargins(
                screenWidth * order + shadeWidth, 2 * dpUnit,
                screenWidth * (4 - order) + shadeWidth, 0);
        infoPanel.addView(summary, summaryLayoutParams);
    }
    
    /**
     * Builds all HitAreas in window pixels. They assume the screen size stays as it was at
     * construction, since nothing here recomputes them.
     */
    private void initRegions(Context context, CaseeAdView adview)
    {
        Resources resources = adview.getResources();
        // For example, a density of 2.0 gives dpUnit = 60, so the bottom bar is 90 px tall.
        dpUnit = (int)(30F * resources.getDisplayMetrics().density);  //乘上手机密度值

        int screenHeight = getScreenHeight((Activity)context);
        int screenWidth = getScreenWidth((Activity)context);

        //初始化导航栏六个区域
        toggleHit = new HitArea(0, screenHeight - 6 * dpUnit / 4, screenWidth / 6, 6 * dpUnit / 4);
        // The bar is split into six equal columns, each screenWidth / 6 wide. On a 720 px screen
        // that is 120 px each, in the order toggle, back, forward, reload, search, open.
        backHit = new HitArea(screenWidth / 6, screenHeight - 6 * dpUnit / 4, screenWidth / 6, 6 * dpUnit / 4);
        forwardHit = new HitArea(2 * screenWidth / 6, screenHeight - 6 * dpUnit / 4, screenWidth / 6, 6 * dpUnit / 4);
        reloadHit = new HitArea(3 * screenWidth / 6, screenHeight - 6 * dpUnit / 4, screenWidth / 6, 6 * dpUnit / 4);
        searchHit = new HitArea(4 * screenWidth / 6, screenHeight - 6 * dpUnit / 4, screenWidth / 6, 6 * dpUnit / 4);
        openHit = new HitArea(5 * screenWidth / 6, screenHeight - 6 * dpUnit / 4, screenWidth / 6, 6 * dpUnit / 4);
        
        // The top of the visible display frame is used as the status bar height, so the swipe and
        // hide regions line up with the dialog's content.
        Rect rect = new Rect();
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        
        // Starts 6.25 units above the screen bottom, less the status bar, and is 4.8 units tall,
        // matching where the info panel is drawn.
        swipeArea = new HitArea(0, screenHeight - 625 * dpUnit / 100 - statusBarHeight, screenWidth, 480 * dpUnit / 100);
        hideArea = new HitArea(0, statusBarHeight, screenWidth, screenHeight - 625 * dpUnit / 100);
    }
    
    /**
     * Anchors a one-unit-square button to the container's bottom edge. xOffset is its left margin
     * and yOffset its bottom margin.
     */
    private void addBottomButton(View button, int xOffset, int yOffset)
    {
    	RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(dpUnit, dpUnit);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayoutParams.setMargins(xOffset, 0, 0, yOffset);
        container.addView(button, buttonLayoutParams);
    }
    
    /**
     * Dispatches on the prefix of the ad's action string. It returns true only when an intent was
     * started or a browser dialog was created. Any exception is logged and gives false.
     */
    private boolean openTarget()
    {
        boolean ret = false;
        try
        {
	    String target = settings.getAction();
            if((target != null) && !"".equals(target))
            {
                Intent intent = null;
                // Places a direct call when the host app holds CALL_PHONE; otherwise it opens the
                // dialer with the number filled in.
                if (target.startsWith("tel")) {
                    Uri uri = Uri.parse(target);
                    if (context.getPackageManager().checkPermission("android.permission.CALL_PHONE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                        intent = new Intent(Intent.ACTION_CALL, uri);
                    } else {
                        intent = new Intent(Intent.ACTION_DIAL, uri);
                    }
                } else if (target.startsWith("smsto")) {
                    Uri uri = Uri.parse(target);
                    intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", settings.getText());
                } else if (target.startsWith("mailto")) {
                    Uri uri = Uri.parse(target);
                    intent = new Intent(Intent.ACTION_SENDTO, uri);
                } else if (target.startsWith("geo")) {
                    Uri uri = Uri.parse(target);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                } else {
                    // When the ad names an app package that is not installed, the fallback URL is
                    // used instead. isPackageInstalled treats an empty package name as installed,
                    // which keeps the original target.
                    if (!isPackageInstalled(context, settings.getAppPackage()))
                        target = settings.getFallbackUrl();

                    // Fills the $(ssq), $(sid), $(asq) and $(aid) placeholders from the ad
                    // settings.
                    if (target != null && !"".equals(target))
                        target = target.replace("$(ssq)", settings.getSsq()).replace("$(sid)", settings.getSid()).replace("$(asq)", settings.getAsq()).replace("$(aid)", settings.getAid());
                    
                    // Only one browser dialog may be open at a time. The flag is set by showAd and
                    // cleared by BrowserDialog.onStop.
                    if (AdResources.browserShowing) return false;
                    
                    // The web branch never builds an intent, so if showAd gives null the check
                    // below returns false.
                    if (showAd(context, target) != null) return true;
                }
                
                // Reached with an intent only from the tel, smsto, mailto or geo branches.
                // NEW_TASK lets a non-Activity context start it.
                if (intent == null) return false;
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(intent);

                ret = true;
            }
        }
        catch (Exception e)
        {
        	Log.e("DEMO-AD", "open new activity error:" + settings.getAction(), e);
        	ret = false;
        }
        return ret;
    }
    
    /**
     * Builds the info panel lazily on the first toggle tap after items are loaded. It adds one
     * page per item, then the edge shades, the hand hint and the start-up animations.
     */
    void showItems()
    {
    	int screenHeight = getScreenHeight((Activity)context);
        int screenWidth = getScreenWidth((Activity)context);
        infoPanel = new RelativeLayout(context);
        // The panel is five screens wide; the negative right margin of four widths lets it run
        // off-screen, and only one page shows at a time.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(5 * screenWidth, 625 * dpUnit / 100);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom margin of 1.45 units sits the panel just above the 1.5-unit bottom bar.
        layoutParams.setMargins(0, 0, -4 * screenWidth, 145 * dpUnit / 100);        
        infoPanel.setBackgroundColor(Color.argb(250, 77, 118, 189));
        container.addView(infoPanel, layoutParams);
        // Swiping is limited to the first five items. For example, 3 items give maxPage 2, and 8
        // items give maxPage 4.
        dialog.maxPage = Math.min(items.size(), 5) - 1;
        
        InputStream isShade = AdResources.class.getResourceAsStream("webview_side_page.png");
        Bitmap shadeBitmap = BitmapFactory.decodeStream(isShade);
        Matrix matrix = new Matrix(); 
        // The shade bitmap is rotated 180 degrees to make the left-edge shade.
        matrix.postRotate(180); 
        Bitmap flippedShade = Bitmap.createBitmap(shadeBitmap, 0, 0, shadeBitmap.getWidth(), shadeBitmap.getHeight(), matrix, true);
        int shadeWidth = shadeBitmap.getWidth();
        int shadeHeight = shadeBitmap.getHeight();
        int i = 0;
        // Adds a page for each item. Once i reaches items.size(), it builds the overlays once and
        // leaves the loop.
        while (true)
        {
            if (i >= items.size())
            {
                rightShade = new RelativeLayout(context);
                rightShade.setBackgroundDrawable(new BitmapDrawable(shadeBitmap));
                RelativeLayout.LayoutParams rightShadeLayoutParams = new RelativeLayout.LayoutParams(shadeWidth, shadeHeight);
                // Page 0 is shown first, so only the right shade starts visible, matching what
                // updateShades does for page 0.
                rightShadeLayoutParams.setMargins(screenWidth - shadeBitmap.getWidth(), screenHeight - 465 * dpUnit / 100, 0, 0);
                rightShade.setVisibility(View.VISIBLE);
                rightShade.setFocusable(false);
                rightShade.setClickable(false);
                rightShade.getBackground().setAlpha(100);
                container.addView(rightShade, rightShadeLayoutParams);
                leftShade = new RelativeLayout(context);
                leftShade.setBackgroundDrawable(new BitmapDrawable(flippedShade));
                RelativeLayout.LayoutParams leftShadeLayoutParams = new RelativeLayout.LayoutParams(shadeWidth, shadeHeight);
                leftShadeLayoutParams.setMargins(0, screenHeight - 465 * dpUnit / 100, 0, 0);
                leftShade.setVisibility(View.GONE);
                leftShade.getBackground().setAlpha(100);
                leftShade.setFocusable(false);
                leftShade.setClickable(false);
                container.addView(leftShade, leftShadeLayoutParams);
                
                InputStream isHand = AdResources.class.getResourceAsStream("webview_hand.png");
                Bitmap handBitmap = BitmapFactory.decodeStream(isHand);
                handView = new RelativeLayout(context);
                handView.setBackgroundDrawable(new BitmapDrawable(handBitmap));
                RelativeLayout.LayoutParams handLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                handLayoutParams.setMargins(3 * screenWidth / 4, screenHeight - 465 * dpUnit / 100, 0, 0);
                handView.setVisibility(View.VISIBLE);
                handView.setFocusable(false);
                handView.setClickable(false);
                container.addView(handView, handLayoutParams);

                infoPanel.setVisibility(View.VISIBLE);
                // Makes the WebView unfocusable and unclickable while the panel is open, so taps
                // reach the dialog's own touch handling.
                webView.setFocusable(false);
                webView.setClickable(false);

                TranslateAnimation popupAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, dpUnit / 4);
                popupAnimation.setDuration(500L);
                // A repeat count of 3 makes the first download button bounce down a quarter unit
                // four times in all.
                popupAnimation.setRepeatCount(3);
                popupAnimation.setInterpolator(new AccelerateInterpolator(0.8F));
                firstDownloadButton.startAnimation(popupAnimation);

                // After a 3 s delay, the hand moves left by half a screen width over 1 s as a
                // swipe hint.
                TranslateAnimation handAnimation = new TranslateAnimation(0.0F, -2 * screenWidth / 4, 0.0F, 0.0F);
                handAnimation.setDuration(1000L);
                handAnimation.setStartOffset(3000L);
                handAnimation.setInterpolator(new AccelerateInterpolator(2F));
                handAnimation.setAnimationListener(new HandAnimationListener(this));
                handView.startAnimation(handAnimation);                
                break;
            }
            addItem(screenWidth, screenHeight, i, shadeWidth);
            i++;
        }
    }
    
    /**
     * Does a linear scan of the installed applications list and compares each package name for an
     * exact match.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return true;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (int i=0; i<packages.size(); i++) {
            ApplicationInfo ai = packages.get(i);
            if (ai != null && ai.packageName.equals(packageName))
                return true;
        }

        return false;
    }

    /**
     * Opens the url of the item on the current panel page. It first tries a VIEW intent through
     * the Activity; if no activity handles it, it tries a web search for the same string. A blank
     * or missing url does nothing.
     */
    final void openItemUrl()
    {
        String url = (String)((HashMap)items.get(dialog.page)).get("url");

        if (url != null && !"".equals(url.trim())) {
        	try {
        		Log.i("result","---55---"+url);
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        		((Activity) context).startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                // Second try: a web search with the URL as the query, started in a new task.
                try {
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH, Uri.parse(url));
                    intent.putExtra(SearchManager.QUERY, url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException ee) {
                	return;
                }
            }
        }        
    }
    
    /**
     * Same two-step fallback as openItemUrl, for a given URL. Failure to find any handler is
     * silently ignored.
     */
    void openExternal(String url)
    {
    	Uri uri = Uri.parse(url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ((Activity) context).startActivity(intent);
            return;
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH, uri);
                intent.putExtra(SearchManager.QUERY, url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException ee) {
            	return;
            }
        }        
    }
    
    /**
     * Loads a bundled image resource next to AdResources into a new ImageView as its background,
     * then closes the stream.
     */
    private ImageView loadImage(String imageName)
    {
    	ImageView imageView = new ImageView(context);
    	InputStream is = AdResources.class.getResourceAsStream(imageName);
    	Bitmap bitmap = BitmapFactory.decodeStream(is);
    	try {
    		is.close();
    	} catch (IOException e) {
    	}
    	imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
    	return imageView;
    }

    /**
     * Starts a new background thread on each call. The toggle region calls it when no items are
     * present yet.
     */
    final void fetchItems()
    {
        new Thread(new ItemFetchTask(this)).start();
    }
    
    /**
     * Resets the per-show state and slides the container up from one full screen height below.
     * FillAfter keeps it at its final resting position.
     */
    private void slideIn(Activity activity)
    {
        slideState = 0;
        this.items = null;
        this.ready = true;

        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, getScreenHeight(activity), 0.0F);
        animation.setDuration(500L);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator(0.8F));
        
        container.startAnimation(animation);
	}

    /**
     * Runs once per dialog show: loaded is set before the animation, and is cleared again by
     * initControls and onStop. items must hold at least one entry. The toggle region ignores taps
     * until this has set loaded.
     */
    final void fadeInLogo()
	{
		if(dialog == null || dialog.loaded)
			return ;
    	
        Bitmap bitmap = (Bitmap)((HashMap)items.get(0)).get("bitmap");

    	dialog.loaded = true;
    	
    	if (bitmap != null)
    		logoView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1F);
        animation.setDuration(200L);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator(0.5F));
        logoView.startAnimation(animation);
	}

	/**
	 * Moves the container down by one screen height over 500 ms and holds it there.
	 */
	private void slideOut(Activity activity)
    {        
    	TranslateAnimation slideAnimation = 
    			new TranslateAnimation(0.0F, 0.0F,  0.0F, getScreenHeight(activity));
        slideAnimation.setDuration(500L);
        slideAnimation.setFillAfter(true);
        slideAnimation.setInterpolator(new AccelerateInterpolator(0.8F));
        container.startAnimation(slideAnimation);
    }

    /**
     * Picks the on or off image for the back and forward buttons from the WebView's history state.
     * It decodes a fresh bitmap on each call.
     */
    final void updateNavButtons()
    {
        if (webView.canGoBack()) {
            Bitmap bitmap = BitmapFactory.decodeStream(AdResources.class.getResourceAsStream("webview_last_on.png"));
            backButton.setImageBitmap(bitmap);
            backButton.invalidate();
        } else {
            Bitmap bitmap = BitmapFactory.decodeStream(AdResources.class.getResourceAsStream("webview_last_off.png"));
            backButton.setImageBitmap(bitmap);
            backButton.invalidate();
        }
        if (webView.canGoForward()) {
            Bitmap bitmap = BitmapFactory.decodeStream(AdResources.class.getResourceAsStream("webview_next_on.png"));
            forwardButton.setImageBitmap(bitmap);
            forwardButton.invalidate();
        } else {
            Bitmap bitmap = BitmapFactory.decodeStream(AdResources.class.getResourceAsStream("webview_next_off.png"));
            forwardButton.setImageBitmap(bitmap);
            forwardButton.invalidate();
        }
    }

    /**
     * Turns the loading icon about its centre: 3600 degrees over 6 s is 600 degrees a second,
     * repeated without end.
     */
    final void spinLoading()
    {
        RotateAnimation animation = new RotateAnimation(0.0F, 3600.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(6000L);
        animation.setRepeatCount(Animation.INFINITE);
        loadingIcon.startAnimation(animation);
    }
    
    /**
     * Axis-aligned rectangle in window pixels, used to route touches. origin repeats left and top
     * as a Point.
     */
    class HitArea
    {
    	//点,宽,高
    	public int left;
    	public int top;
    	public int width;
    	public int height;
    	public Point origin;

    	public HitArea(int leftXVal, int topYVal, int widthVal, int heightVal) {
    		this.left = leftXVal;
    		this.top = topYVal;
    		this.width = widthVal;
    		this.height = heightVal;
    		origin = new Point(leftXVal, topYVal);
    	}
    	
    	public boolean contains(Point point)
    	{
    		// All four edges are inclusive. For example, an area (0, 1190, 120, 90) contains both
    		// (0, 1190) and (120, 1280).
    		if (left <= point.x && top <= point.y && point.x <= left + width 
    			&& point.y <= top + height)
    			return true;
    		return false;    		
    	}
    }
    

    /**
     * Dialog that hosts the container and turns raw touches into bar actions, panel paging and
     * panel show or hide. It reads and writes the outer object's fields directly.
     */
    class BrowserDialog extends Dialog
    {
		/**
		 * Set when a drag strays more than 10 px on either axis, so the release is not treated as
		 * a tap on the panel.
		 */
		private boolean moved;
		/**
		 * Index of the last reachable page; showItems sets it from the item count.
		 */
		private int maxPage = 4;
		private int targetPage;
		private Activity activity;
		/**
		 * Anchor for drag distance. It is set on finger down and moved to the current point after
		 * each page change, so one long drag can flip several pages, 50 px each.
		 */
		private Point lastTouch;
		/**
		 * Current panel page, from 0 to maxPage.
		 */
		private int page;
		/**
		 * True once fadeInLogo has run for this show. It gates the toggle region.
		 */
		private boolean loaded = false;
		
		/**
		 * The left shade shows unless on the first page, and the right shade shows unless on the
		 * last. With maxPage 0, the first branch wins.
		 */
		private void updateShades()
		{
			if (page == 0) {
				leftShade.setVisibility(View.GONE);
				rightShade.setVisibility(View.VISIBLE);
			} else if (page == maxPage) {
				leftShade.setVisibility(View.VISIBLE);
				rightShade.setVisibility(View.GONE);
			} else {
				leftShade.setVisibility(View.VISIBLE);
				rightShade.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Translates the panel from -oldPage to -newPage screen widths over 300 ms. For example,
		 * with a width of 720, page 1 to page 2 goes from -720 to -1440 px.
		 */
		private void slideTo(int oldPage, int newPage)
		{
		    int screenWidth = getScreenWidth((Activity)context);
		    
	        TranslateAnimation animator = new TranslateAnimation(-oldPage * screenWidth, -newPage * screenWidth, 0.0F, 0.0F);
	        animator.setDuration(300L);
	        animator.setInterpolator(new AccelerateInterpolator(0.5F));
	        animator.setFillAfter(true);
	        infoPanel.startAnimation(animator);
		}
		
		/**
		 * Flips panel visibility, and with it whether the WebView takes focus and clicks.
		 */
		private void togglePanel()
		{
			if (infoPanel.getVisibility() != View.VISIBLE) {
				infoPanel.setVisibility(View.VISIBLE);
	            rightShade.setVisibility(View.VISIBLE);
	            page = 0;
				webView.setFocusable(false);
				webView.setClickable(false);
			} else {		
				// Clearing the animation drops the held slide offset, so the panel returns to its
				// page-0 position, matching page = 0 when it is shown again. The hand hint is
				// hidden and not shown again.
				infoPanel.clearAnimation();
				handView.setVisibility(View.GONE);
				handView.clearAnimation();
				infoPanel.setVisibility(View.GONE);
				leftShade.setVisibility(View.GONE);
				rightShade.setVisibility(View.GONE);
				webView.setFocusable(true);
				webView.setClickable(true);
			}
		}
		
		/**
		 * The translucent, no-title theme lets the web content and the bottom bar cover the host
		 * Activity.
		 */
		public BrowserDialog(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
            setOwnerActivity((Activity)context);
            activity = (Activity) context;
		}
		
    	/**
    	 * Resetting these lets the next show rebuild the panel, re-run the logo fade-in and open a
    	 * browser again.
    	 */
    	@Override
    	protected void onStop() {
    		super.onStop();
    		infoPanel = null;
    		AdResources.browserShowing = false;
    		loaded = false;
    	}
    	
        /**
         * Coordinates come from the event's view-relative x and y, and are compared with the
         * HitAreas built from screen size. Any event not handled here goes to Dialog's default
         * handling.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
        	boolean touched = false;
        	Point where = new Point((int)event.getX(), (int)event.getY());
        	
        	switch (event.getAction())
        	{
        	case MotionEvent.ACTION_UP :
        			// A release counts as a tap on the current item only if the finger did not
        			// move and the visible panel's band contains the point.
        			if (!moved) {
        				if (infoPanel != null && infoPanel.getVisibility() == View.VISIBLE) {
        					if (swipeArea.contains(where)) {
        						openItemUrl();
        						break;
        					}
        				}
        			}

        			break;
        			
        	case MotionEvent.ACTION_MOVE:
        			// A move of 11 px or more on either axis since the anchor marks the gesture as
        			// a drag.
        			if (lastTouch != null && where != null) {
        				if (Math.abs(lastTouch.x - where.x) > 10 || Math.abs(lastTouch.y - where.y) > 10)
        					moved = true;
                    }

        			if (infoPanel != null && infoPanel.getVisibility() == View.VISIBLE) {
        				// Horizontal paging only reacts to moves that stay inside the swipe band.
        				if (!swipeArea.contains(where))
        					break;
        				
        				// A drag of more than 50 px to the left advances one page, unless already
        				// on the last page.
        				if (lastTouch.x - where.x > 50) {
        					if (page >= maxPage)
        						break;
        					
        					targetPage = page + 1;
        					slideTo(page, targetPage);
        					page++;
        					updateShades();
        					lastTouch = where;
        					touched = true;
    					}
        				
        				// A drag of more than 50 px to the right goes back one page, unless
        				// already on page 0.
        				if (where.x - lastTouch.x > 50)	{
        					if (page > 0) {
            					targetPage = page - 1;
            					slideTo(page, targetPage);
            					page--;
            					updateShades();
            					lastTouch = where;
            					touched = true;
        					}
        				}
        				
        			}

        			break;

        	case MotionEvent.ACTION_DOWN:

        			// Each new touch clears the drag flag and sets the anchor, then the bar
        			// regions are checked in a fixed order.
        			moved = false;
        			lastTouch = where;
        			
        			if (backHit.contains(where)) {
        				if (webView.canGoBack()) {
        					webView.goBack();
        					updateNavButtons();
        				}
        				touched = true;
        			} else if (forwardHit.contains(where)) {
        				if (webView.canGoForward()) {
        					webView.goForward();
        					updateNavButtons();
        				}
        				touched = true;
        			} else if (reloadHit.contains(where)) {
        				webView.reload();
        				touched = true;
        			} else if (searchHit.contains(where)) {
						try {
							// Tries a search intent carrying adUrl, then a VIEW intent for it. The
							// method returns at once either way, so the event is treated as
							// handled.
							Intent intent = new Intent(Intent.ACTION_SEARCH, Uri.parse(adUrl));
							intent.putExtra(SearchManager.QUERY, adUrl);
							context.startActivity(intent);

							return true;
						} catch (ActivityNotFoundException e) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
								context.startActivity(intent);
							} catch (ActivityNotFoundException ee) {
							}
							return true;
						}
        			} else if (openHit.contains(where)) {
        				// The slide-down runs first; message 1 reaches the handler only after
        				// delayMs, so after the 500 ms animation.
        				slideOut(activity);
        				handler.sendEmptyMessageDelayed(1, delayMs);
        				touched = true;
        			} else if (toggleHit.contains(where)) {
        				// The toggle is ignored until the logo has faded in.
        				if (!loaded || logoView == null)
        					break;
        				logoView.clearAnimation();
        				
        				// On the first toggle the panel is built from loaded items; with none
        				// loaded, a fetch is started instead. Later toggles only show or hide the
        				// existing panel.
        				if (infoPanel == null) {
							if (items != null && items.size() > 0) {
       					        showItems();
        					} else 	{
        						items = null;
        						fetchItems();
        					}
        				} else {
        					togglePanel();
        				}
        				
        				touched = true;
        			} else {
        				// A tap outside the band, but inside the hide region, closes a visible
        				// panel.
        				if (!swipeArea.contains(where) && infoPanel != null) {
        					if (infoPanel.getVisibility() == View.VISIBLE && hideArea.contains(where)) {
        						togglePanel();
        						touched = true;
        					}
        				}
        			}
        			
        			break;
        	}
            
            if (!touched)
                return super.onTouchEvent(event);
            else
            	return true;
        }
    }
    
    /**
     * Creates the dialog and its container, shows it, then fills it in this order: WebView,
     * controls, slide-in animation, and a loader thread. initControls needs both dialog and
     * background to exist first. It returns the container, which openTarget treats as success.
     */
    RelativeLayout showAd(Context context, String url)
	  {
		  adUrl = url;
		  Log.i("result", "-----"+url);
		  this.dialog = new BrowserDialog(context);
	    Activity activity = (Activity)context;
	    this.container = new RelativeLayout(activity);
	    this.container.setVisibility(View.VISIBLE);
    	// The container fills the whole dialog, and every other view is added into it.
    	this.dialog.addContentView(this.container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	    this.dialog.show();
	    AdResources.browserShowing = true;
	    
	   	this.webView = new WebView(activity);
	   	this.webView.getSettings().setJavaScriptEnabled(true);
	   	this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	   	this.webView.setWebViewClient(new BrowserClient(this));
	   	this.webView.setDownloadListener(new DownloadStartListener(this));
	   	this.background = new ImageView(activity);
	    InputStream is = AdResources.class.getResourceAsStream("webview_background.png");
	    Bitmap bm= BitmapFactory.decodeStream(is);
	    this.background.setBackgroundDrawable(new BitmapDrawable(bm));
	    
	    Rect rect = new Rect();
	    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
	    int top = rect.top;
	    // The WebView fills the screen minus the status bar and the bottom bar. For example, 1280
	    // - 50 - 90 gives 1140 px.
	    RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getScreenHeight(activity) - top - 6 * this.dpUnit / 4);
	    this.container.addView(this.webView, webLayoutParams);
	    
	    initControls(activity);
	    
	    slideIn(activity);

	    this.ready = true;
     	// Loading of the URL is handed to a background thread, so this method returns before the
     	// page has loaded.
     	new Thread(new AdLoadTask(this, url)).start();
	    return this.container;
	}
    
    /**
     * Sends a POST with no body and reads the whole response as one string. Line breaks are
     * dropped, so "a\nb" comes back as "ab". Any failure, including a null connection, is logged
     * and returns null.
     */
    public String postRequest(String url) 
    { 
        HttpURLConnection conn = null;
        try 
        {
            String result;
            try
            {
                conn = openConnection(url);
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                try
                {
                    StringBuilder strBuilder = new StringBuilder();  
                    String line;  
                    while ((line = reader.readLine()) != null) 
                    {
                        strBuilder.append(line);
                    }
                    result = strBuilder.toString();  
                }
                finally
                {
                    // The reader is closed before the connection is disconnected, because the
                    // inner finally runs first.
                    reader.close();
                }
            }
            finally
            {
                if(conn != null)
                {
                    conn.disconnect();
                }
            }
            return result;
        } 
        catch (Exception e) 
        {
            Log.e("result", e.toString());
            return null;
        } 
    }
    
    /**
     * Adds the loading icon, the bar background, the logo and five bar buttons to the container.
     * Views added later draw on top, so the buttons sit above the bar image.
     */
    protected void initControls(Activity activity)
    {
    	int screenWidth = getScreenWidth((Activity)context);
	    int screenHeight = getScreenHeight((Activity)context);
    	int logoLeft;
    	
    	// The button inset inside each column is wider in landscape. For example, with dpUnit 60
    	// it is 45 px against 25 px in portrait.
    	if (screenHeight < screenWidth) {
           logoLeft = 9 * dpUnit / 12; 
    	}else{
    		logoLeft = 5 * dpUnit / 12;
    	}
    	
    	logoView = loadImage("webview_introduce_logo.png");
    	backButton = loadImage("webview_last_off.png");
    	forwardButton = loadImage("webview_next_off.png");
    	refreshButton = loadImage("webview_web_refresh.png");
    	openButton = loadImage("webview_open_web.png");
    	exitButton = loadImage("webview_exit.png");
    	loadingIcon = loadImage("webview_loading.png");

    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	    container.addView(loadingIcon, layoutParams);    
	    
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 6 * dpUnit / 4);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(background, layoutParams);
	    
        addBottomButton(logoView, logoLeft, 28 * dpUnit / 100);

        // Clears loaded so the toggle stays inactive until fadeInLogo runs for this show.
        dialog.loaded = false;
        // Each button sits at the left of its sixth of the bar, plus the inset, a quarter unit
        // above the bottom edge.
        addBottomButton(backButton, screenWidth / 6 + logoLeft, dpUnit / 4);
        addBottomButton(forwardButton, 2 * screenWidth / 6 + logoLeft, dpUnit / 4);
        addBottomButton(refreshButton, 3 * screenWidth / 6 + logoLeft, dpUnit / 4);
        addBottomButton(openButton, 4 * screenWidth / 6 + logoLeft, dpUnit / 4);
        addBottomButton(exitButton, 5 * screenWidth / 6 + logoLeft, dpUnit / 4);

	}
    
    /** 
     * 获取屏幕高度的参数
     */
    public int getScreenHeight(Activity activity)
    {
    	// Measures the default display in raw pixels; every hit region and animation distance here
    	// is computed from this value.
    	DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels; // 屏幕高px
    }
   
    /**
     * Returns a connection set up for POST with 5 s connect and read timeouts, or null for a null
     * URL. If opening fails, the null it still holds is returned after logging.
     */
    public HttpURLConnection openConnection(String url) 
    { 
        HttpURLConnection conn = null; 
        if(url == null)
        {
            return null;
        }
   
        try 
        { 
            conn = (HttpURLConnection) new URL(url).openConnection();  
            conn.setConnectTimeout(5000); 
            conn.setReadTimeout(5000); 
            // setDoOutput(true) makes the request able to carry a body, although postRequest
            // writes none.
            conn.setRequestMethod("POST"); 
            conn.setDoOutput(true); 
            return conn;  
        } catch (Exception e) { 
            Log.e("result", e.toString());
            return conn;
        } 
   
    }
    
    /** 
     * 获取屏幕宽度的参数
     */
    public int getScreenWidth(Activity activity) 
    { 
         // Measures the default display width in raw pixels, as getScreenHeight does for height.
         DisplayMetrics dm = new DisplayMetrics(); 
         activity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
         return dm.widthPixels; // 屏幕宽px
    }   

    /**
     * The ad view's click handler. ClickThread starts only when openTarget reports that something
     * was opened.
     */
    @Override
    public void onClick(View v) {
        Log.i("DEMO-AD", "click ad.");
        if (openTarget())
            new ClickThread(this).start();
	}
    
}
