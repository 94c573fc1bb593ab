/*
 * Launches one manifest entry under Robolectric the way a launcher would, then dumps what it
 * shows. launchIntent resolves the entry, either through the MAIN/LAUNCHER query or as an explicit
 * component. The ActivityInfo's targetActivity then turns an alias into the class to build. After
 * the main looper and pending service starts are drained, the decor view is walked for visible
 * text and drawn into a PNG. Host setup must come before the activity is built. The choreographer
 * is paused, so frames only advance when the looper is idled for time.
 */
package com.lge.hifirecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app as Android does: the manifest's MAIN/LAUNCHER entry (LaunchHifiRecorder, an alias of
 * HifiRecorder) is resolved through the PackageManager and launched with the launcher's intent.
 * -Dstart=&lt;entry&gt; picks another manifest entry; ShortcutActivity and VRListPlayActivity get the intent
 * of their app shortcut. Only the host's part is done (stand-in system providers, the app's own service
 * brought up when bound); the EULA is left to the app, so the screen is whatever it shows before the
 * answer. Prints the visible texts and saves target/start-&lt;entry&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The property holds only the simple name; launchIntent prefixes the package to it.
        String entry = System.getProperty("start", "LaunchHifiRecorder");
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        PackageManager pm = app.getPackageManager();

        // Done before the activity is built, so its first lifecycle calls already find the
        // providers and phone state.
        Host.registerProviders();
        Host.phone();
        // While the choreographer is paused, frame callbacks run only when the main looper is
        // advanced in time, as by the idleFor below.
        ShadowChoreographer.setPaused(true);

        Intent intent = launchIntent(pm, pkg, entry);
        ActivityInfo info = pm.getActivityInfo(intent.getComponent(), 0);
        // For an activity-alias the manifest's targetActivity names the real class; a plain
        // activity has none, so its own name is used.
        String className = info.targetActivity != null ? info.targetActivity : info.name;
        System.out.println("start: " + intent + " -> " + className);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Called after the first idle, so start requests queued during launch are there to be
        // delivered.
        ServiceHost.deliverStarts();
        // a few frames: layout and drawing run on the choreographer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Only peeks, leaving the queue intact; a request for another activity is printed but
        // never launched.
        Intent next = shadowOf(activity).peekNextStartedActivityForResult() != null
                ? shadowOf(activity).peekNextStartedActivityForResult().intent : null;
        if (next != null) {
            System.out.println("requested: " + next);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("visible texts of " + className + ":");
        printTexts(root);

        File dir = new File("target");
        dir.mkdirs();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if layout has left
        // either dimension at 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File(dir, "start-" + entry + ".png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + shot.getAbsolutePath());
    }

    /**
     * The launcher's intent for the MAIN/LAUNCHER entry; a shortcut's intent for the two app-shortcut
     * targets; otherwise an explicit intent for the named entry.
     */
    private static Intent launchIntent(PackageManager pm, String pkg, String entry) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> launchers = pm.queryIntentActivities(main, 0);
        for (ResolveInfo ri : launchers) {
            // Launcher entries match on full class name, so an alias matches by its own name, not
            // by its target's.
            if (ri.activityInfo.name.equals(pkg + "." + entry)) {
                return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(new ComponentName(pkg, ri.activityInfo.name))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
        }
        // Entries the launcher query doesn't list fall through to an explicit component intent
        // with no action.
        Intent intent = new Intent().setComponent(new ComponentName(pkg, pkg + "." + entry));
        if ("ShortcutActivity".equals(entry) || "VRListPlayActivity".equals(entry)) {
            intent.setAction(Intent.ACTION_VIEW);
            // ShortcutActivity gets code 1 and VRListPlayActivity gets 0, both with the shortcut
            // flag set.
            intent.putExtra("shortcutCode", "ShortcutActivity".equals(entry) ? 1 : 0);
            intent.putExtra("fromShortcut", true);
            // setFlags replaces any earlier flags, starting a fresh task as a shortcut launch
            // does.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, so a hidden branch is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank and whitespace-only texts are left out.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
