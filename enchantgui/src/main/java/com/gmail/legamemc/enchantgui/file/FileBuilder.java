/*
 * Pairs a resolved File with whether createFileIfNotExist just created it; both values are fixed
 * at construction.
 */
package com.gmail.legamemc.enchantgui.file;

import java.io.File;

public class FileBuilder {

    private final boolean newFile;
    private final File file;

    public FileBuilder(File file, boolean newFile) {
        this.file = file;
        this.newFile = newFile;
    }

    public boolean isNewFile() {
        return newFile;
    }

    public File getFile() {
        return file;
    }

}
