/*
 * Resolves a file under the plugin's data folder, adding a legacy subfolder when the server is
 * legacy and ignoreLegacy is false. When the file is missing, it is created either by saving the
 * bundled resource at the same relative path or as an empty file with its parent folders. The
 * result is wrapped in a FileBuilder that records whether the file was just created; null means
 * creating the empty file failed.
 */
package com.gmail.legamemc.enchantgui.file;

import com.gmail.legamemc.enchantgui.EnchantGui;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Both statics are read when the class is first initialized, so EnchantGui.getInstance must
     * already be set by then.
     */
    private static final String PLUGIN_PATH = EnchantGui.getInstance().getDataFolder().getAbsolutePath();
    private static EnchantGui plugin = EnchantGui.getInstance();

    public static FileBuilder createFileIfNotExist(String extraPath, String fileName, boolean ignoreLegacy, boolean fromResource){
        boolean newFile = false;
        String path = "";
        if(extraPath!=null)
            path += extraPath;
        // extraPath is joined directly, so it needs its own leading separator; the resource path
        // drops that first separator again.
        if(!ignoreLegacy && EnchantGui.isLegacy())
            path += "/legacy";
        File file = new File(PLUGIN_PATH + path,fileName);
        if(!file.exists()){
            newFile = true;
            if(fromResource)
                plugin.saveResource((path + "/" + fileName).substring(1),false);
            else {
                try {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }catch (IOException e){
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return new FileBuilder(file,newFile);
    }

}
