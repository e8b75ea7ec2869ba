/*
 * Resolves widget skin frames from two places: drawable resources named "<skin>_<frame>" in the
 * app package, and PNG files in one folder per skin under external storage. applySkin tries the
 * resource first, then the file, and finally an error drawable. An instance also holds ten
 * built-in skins in a fixed order. loadSkinsFromStorage turns each entry under the skin root into
 * a SkinItem, and creates that root first if it is missing.
 */
package com.alvotix.stalker.task.common;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.RemoteViews;

import com.alvotix.stalker.task.R;
import com.alvotix.stalker.task.model.SkinItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Manages the built-in widget skins and the skins stored on external storage.
 *
 */
public class SkinManager {
    /**
     * Read once when the class loads; later changes to the external storage path are not seen.
     */
    private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private Context context;
    /**
     * Package-private raw list of SkinItem, in the order the constructor adds them.
     */
    ArrayList skins;

    public SkinManager(Context context) {
        this.context = context;
        skins = new ArrayList();
        skins.add(new SkinItem(context, "skin_androboy", context.getString(R.string.android_boy)));
        skins.add(new SkinItem(context, "skin_brain", context.getString(R.string.brain)));
        skins.add(new SkinItem(context, "skin_cell", context.getString(R.string.cell)));
        skins.add(new SkinItem(context, "skin_hair_hd", context.getString(R.string.grow_hair)));
        skins.add(new SkinItem(context, "skin_woman", context.getString(R.string.woman)));
        skins.add(new SkinItem(context, "skin_donkey", context.getString(R.string.donkey)));
        skins.add(new SkinItem(context, "skin_moon", context.getString(R.string.moon)));
        skins.add(new SkinItem(context, "skin_smile", context.getString(R.string.smile)));
        skins.add(new SkinItem(context, "skin_weather", context.getString(R.string.weather)));
        skins.add(new SkinItem(context, "skin_tired", context.getString(R.string.tired)));
    }

    public static int getSkinResId(Context ctx, String skinName, int frameId)
    {
        // getIdentifier returns 0 when no such drawable exists; for example, "skin_moon" with
        // frame 3 looks up the drawable "skin_moon_3".
        return ctx.getResources().getIdentifier(skinName + "_" + frameId, "drawable", ctx.getPackageName());
    }

    public static Uri getSkinUri(String skinName, int frameId)
    {
        // Path is <storage>/Alvotix/AppStalkerSkin/<skin>/<frame>.png. Returns null unless it is an
        // existing regular file.
        File file = new File(storageRoot + "/Alvotix/AppStalkerSkin/" + skinName + "/" + frameId + ".png");

        if (file.isFile()) {
	        // The URI is parsed from the bare path, so it has no file: scheme.
	        String filePath = storageRoot + "/Alvotix/AppStalkerSkin/" + skinName + "/" + frameId + ".png";
	        return Uri.parse(filePath);
        } else {
        	return null;
        }
    }

    public static void applySkin(RemoteViews remoteView, Context ctx, String skinName, int frameId)
    {
        int skinResId = getSkinResId(ctx, skinName, frameId);

        // A positive id means a bundled drawable exists, and it takes priority over any file on
        // storage.
        if (skinResId > 0) {
            remoteView.setImageViewResource(R.id.TaskStalker_Widget_AnimationView, skinResId);
        } else {
            Uri skinUri = getSkinUri(skinName, frameId);

            if (skinUri != null) {
                remoteView.setImageViewUri(R.id.TaskStalker_Widget_AnimationView, skinUri);
            } else {
                // Used when neither a resource nor a storage file exists for this frame.
                remoteView.setImageViewResource(R.id.TaskStalker_Widget_AnimationView, R.drawable.skin_error);
            }
        }
    }

    public String getDefaultSkin()
    {
        return "skin_androboy";
    }

    public void ensureDirectory(File directory)
    {
        if (!directory.exists()) {
            // The result of mkdirs is not checked; if creation fails, root.list returns null,
            // which is handled below.
            directory.mkdirs();
        }
    }

    public ArrayList getSkins()
    {
        return skins;
    }

    public ArrayList loadSkinsFromStorage()
    {
        ArrayList userSkins = new ArrayList();
        String[] skinFolders = listSkinFolders();

        for (String folder : skinFolders) {
            // The entry name serves as both id and display name, and SkinItem looks up its preview
            // by that name.
            userSkins.add(new SkinItem(context, folder, folder));
        }
        return userSkins;
    }

    public String[] listSkinFolders()
    {
        String[] folders = null;
        File root = new File(storageRoot + "/Alvotix/AppStalkerSkin/");

        ensureDirectory(root);

        // list returns the names of every entry, files as well as folders; it returns null when
        // root is not a readable directory, which becomes an empty array.
        folders = root.list();
        if (folders == null) {
            folders = new String[0];
        }

        return folders;
    }
}
