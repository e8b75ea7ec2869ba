/*
 * Checks the ten built-in skins and their string names, and the loading of user skin folders from
 * storage, which creates the storage root when missing. It also checks which frame applySkin gives
 * the widget: a bundled resource, a stored file, or the error frame when a user skin lacks that
 * frame. The root is built from SkinManager's private static storageRoot, so the test writes
 * exactly where SkinManager reads.
 */
package com.alvotix.stalker.task.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.alvotix.stalker.task.HomeScreen;
import com.alvotix.stalker.task.R;
import com.alvotix.stalker.task.model.SkinItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final File root = new File(ReflectionHelpers.<String>getStaticField(SkinManager.class, "storageRoot"),
            "Alvotix/AppStalkerSkin");

    /**
     * Applies a skin frame to fresh widget views, inflates them into a throwaway FrameLayout and
     * returns the frame name via frameOf.
     */
    private String shown(String skin, int frame) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        SkinManager.applySkin(views, context, skin, frame);
        return HomeScreen.frameOf(views.apply(context, new FrameLayout(context)));
    }

    @Test
    public void listsTenBuiltInSkinsWithNamesFromStrings() {
        List<SkinItem> skins = new SkinManager(context).getSkins();
        assertEquals(10, skins.size());
        assertEquals("skin_androboy", skins.get(0).getId());
        assertEquals("Android Boy", skins.get(0).getName());
        assertEquals("skin_hair_hd", skins.get(3).getId());
        assertEquals("Tired", skins.get(9).getName());
    }

    @Test
    public void loadsUserSkinFoldersCreatingTheRootAndAppliesBundledStoredOrErrorFrame() throws Exception {
        // With no user folders there are no user skins, but the call still leaves the root
        // directory created, as the next line checks.
        assertEquals(0, new SkinManager(context).loadSkinsFromStorage().size());
        assertTrue(root.isDirectory());
        File frame = new File(root, "mine/2.png");
        frame.getParentFile().mkdirs();
        // An empty file is enough for the frame to be found: only its presence and name count
        // here.
        frame.createNewFile();

        List<SkinItem> userSkins = new SkinManager(context).loadSkinsFromStorage();
        assertEquals(1, userSkins.size());
        assertEquals("mine", userSkins.get(0).getId());

        // A bundled skin gives the resource named by skin and frame: skin_moon with frame 3 gives
        // skin_moon_3.
        assertEquals("skin_moon_3", shown("skin_moon", 3));
        assertEquals(frame.getPath(), shown("mine", 2));
        // The user skin has no 3.png, so frame 3 falls back to the skin_error resource.
        assertEquals("skin_error", shown("mine", 3));
    }
}
