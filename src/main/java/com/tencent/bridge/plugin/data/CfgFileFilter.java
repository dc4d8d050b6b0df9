/*
 * Accepts any entry whose name ends in ".cfg", whether it is a regular file or a directory.
 */
package com.tencent.bridge.plugin.data;

import java.io.File;
import java.io.FileFilter;

class CfgFileFilter implements FileFilter {
    final PluginFileDao owner;

    CfgFileFilter(PluginFileDao pluginFileDao) {
        this.owner = pluginFileDao;
    }

    @Override
    public boolean accept(File file) {
        return file.getName().endsWith(".cfg");
    }
}
