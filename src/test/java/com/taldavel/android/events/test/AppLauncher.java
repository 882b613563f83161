package com.taldavel.android.events.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.taldavel.android.events.lib.App;
import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.Module;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import backend.AuctionsBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start: the host's part only. It launches MainApplication and MainActivity under
 * Robolectric against the backend stand-in, opens the module of type -Dstart.module if given,
 * writes the screen to target/screens/ as a PNG and prints the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends EventsAppTest {

    @Test
    public void start() throws Exception {
        if (System.getProperty("auctions.host") == null) {
            System.setProperty("auctions.host", AuctionsBackend.start(0).baseUrl());
        }
        MainActivity activity = startMain();
        // A catalogue start (-Devents.catalogue=true) shows the catalogue's tabs; start.module
        // then picks a tab.
        boolean catalogue = App.getConfig().isCatalogue();
        waitUntil("the configuration", () -> catalogue ? activity.findViewById(R.id.viewpager) != null
                : AppCache.getInstance().getConfig() != null && activity.getLeftDrawerList().getCount() > 0);
        String type = System.getProperty("start.module", "");
        for (int i = 0; catalogue && i < activity.getCatalogueModules().size(); i++) {
            if (String.valueOf(activity.getCatalogueModules().get(i).getModuleType()).equals(type)) {
                ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(i, false);
            }
        }
        for (int i = 0; !catalogue && !type.isEmpty() && i < activity.getLeftDrawerList().getCount(); i++) {
            Module module = (Module) activity.getLeftDrawerList().getItemAtPosition(i);
            if (String.valueOf(module.getModuleType()).equals(type)) {
                activity.selectModule(i);
                break;
            }
        }
        // A module that opens an activity of its own (the auctions) is shown by that activity.
        Activity shown = activity;
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
        }
        settle();
        long drawn = System.currentTimeMillis() + 3000;
        // The main looper's clock advances with the wait, so that the images' fade-in runs.
        waitUntil("the images to be drawn", () -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return System.currentTimeMillis() > drawn;
        });

        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("events.screens", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, "main" + (type.isEmpty() ? "" : "-" + type) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        for (String text : shownTexts(root)) {
            System.out.println("  " + text);
        }
    }
}
