/*
 * Drives the three CustompageActivity subclasses in PAGES through Robolectric and checks their
 * WebView through its shadow. Each page is launched with a launcher intent and checked for its
 * bundled index.html, its progress view on load start and finish, and a reload from the options
 * menu. launch builds a fully set up activity and web fetches its WebView. follow, opens and loads
 * wrap the client's shouldOverrideUrlLoading and compare the next started activity and the last
 * loaded URL. opens reads the shown URL before following, so a link handed to another app must
 * leave the page untouched.
 */
package com.mivorio.dev94242.app96775;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The web pages show their bundled page and its load state, reload, and route links. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest
{
    /**
     * Every page class checked by both tests; each must also be declared as a launcher activity of
     * the app's own package, as the first test asserts.
     */
    private static final List<Class<? extends CustompageActivity>> PAGES = Arrays.asList(
            Custompage37482.class, Custompage37483.class, Custompage37484.class);

    /**
     * Template copied by launch and by the launcher query; copying with new Intent(LAUNCHER) keeps
     * this shared instance from gaining a class name or package.
     */
    private static final Intent LAUNCHER =
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    private static CustompageActivity launch(Class<? extends CustompageActivity> cls)
    {
        // Targets cls explicitly while keeping the MAIN action and LAUNCHER category.
        Intent intent = new Intent(LAUNCHER).setClassName(Host.app(), cls.getName());
        // setup() runs the activity through create, start, resume and visible, so the WebView has
        // already been asked to load its page when the caller inspects it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static WebView web(CustompageActivity page)
    {
        return page.findViewById(R.id.webview);
    }

    @Test
    public void pagesLoadTheirAssetShowLoadStateAndReload() throws Exception
    {
        List<String> launchers = new ArrayList<>();
        // Lists the MAIN/LAUNCHER activities of this package only; their full class names are then
        // compared with each page's getName().
        for (ResolveInfo info : Host.app().getPackageManager().queryIntentActivities(
                new Intent(LAUNCHER).setPackage(Host.app().getPackageName()), 0))
            launchers.add(info.activityInfo.name);
        for (Class<? extends CustompageActivity> cls : PAGES)
        {
            assertTrue(cls.getName(), launchers.contains(cls.getName()));
            CustompageActivity page = launch(cls);
            WebView web = web(page);
            String url = "file:///android_asset/" + cls.getSimpleName() + "/index.html";
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            // Opening the asset throws IOException when the page folder has no index.html, so this
            // checks the file exists, not only that its URL was requested.
            page.getAssets().open(cls.getSimpleName() + "/index.html").close();

            View progress = page.findViewById(R.id.page_progress);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // Calls the installed client directly, as a load start and finish would, with a null
            // favicon.
            client.onPageStarted(web, url, null);
            assertEquals(View.VISIBLE, progress.getVisibility());
            client.onPageFinished(web, url);
            assertEquals(View.GONE, progress.getVisibility());

            // The menu key's way: the window builds the options menu and performs the item.
            assertTrue(page.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, Menu.NONE, 0));
            // Exactly one reload, since each launch creates a fresh WebView and shadow.
            assertEquals(1, shadowOf(web).getReloadInvocations());
        }
    }

    /** Follows a link as the WebView would; returns the activity it started, if any. */
    private static Intent follow(CustompageActivity page, String url)
    {
        WebView web = web(page);
        // true means the client took the URL over itself, either by starting an activity or by
        // loading it into the WebView; callers tell the two apart.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        // Pops the next started intent, so each follow consumes at most one; null when nothing was
        // started.
        return shadowOf(page).getNextStartedActivity();
    }

    private static void opens(CustompageActivity page, String url, String action)
    {
        // Captured before following so the last assertion proves that handing the link to another
        // app left the page's loaded URL unchanged.
        String shown = shadowOf(web(page)).getLastLoadedUrl();
        Intent intent = follow(page, url);
        assertNotNull(url, intent);
        assertEquals(url, action, intent.getAction());
        // The started intent carries the link unchanged as its data.
        assertEquals(url, intent.getDataString());
        assertEquals(url, shown, shadowOf(web(page)).getLastLoadedUrl());
    }

    private static void loads(CustompageActivity page, String url)
    {
        // No activity was started, and the WebView's last loaded URL is the link itself.
        assertNull(url, follow(page, url));
        assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());
    }

    @Test
    public void linkRules()
    {
        // Links every page must open with ACTION_VIEW; tel: links instead expect ACTION_DIAL.
        String[] viewed = {"mailto:info@example.com", "geo:0,0?q=Berlin", "market://details?id=x"};
        String web = "http://example.com/a.html";
        for (Class<? extends CustompageActivity> cls : PAGES)
        {
            // Only Custompage37482 hands http links to another app; the other pages load them in
            // place.
            boolean external = cls == Custompage37482.class;
            CustompageActivity page = launch(cls);
            opens(page, "tel:+123456", Intent.ACTION_DIAL);
            for (String url : viewed)
                opens(page, url, Intent.ACTION_VIEW);
            if (external)
                opens(page, web, Intent.ACTION_VIEW);
            else
                loads(page, web);
            // Another asset in the page's own folder always stays in the WebView.
            loads(page, "file:///android_asset/" + cls.getSimpleName() + "/other.html");

            // Where no app can open a link, the page loads it itself.
            shadowOf(Host.app()).checkActivities(true);
            loads(page, "tel:+123456");
            for (String url : viewed)
                loads(page, url);
            loads(page, web);
            // Turned off again so the next page's first checks see started intents recorded
            // without resolution.
            shadowOf(Host.app()).checkActivities(false);
        }
    }
}
