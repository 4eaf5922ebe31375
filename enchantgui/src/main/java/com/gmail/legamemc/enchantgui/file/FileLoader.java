package com.gmail.legamemc.enchantgui.file;

import com.gmail.legamemc.enchantgui.config.ConfigFile;

public class FileLoader {

    public static void loadFile(String extraPath, boolean ignoreLegacy){
    }

    public static ConfigFile loadFile(String extraPath,String fileName, boolean ignoreLegacy, boolean fromResource){
        // createFileIfNotExist returns null on an IO failure, and so does this.
        FileBuilder fileBuilder = FileUtils.createFileIfNotExist(extraPath,fileName,ignoreLegacy,fromResource);
        if (fileBuilder == null)
            return null;
        //create a new config file...
        return new ConfigFile(fileBuilder.getFile());
    }

}
