/*
 * Checks plugin package files against the length and MD5 recorded in a PluginInfo, either for a
 * single file or for a stored file together with its loaded copy. Every failure path returns
 * false. A reason is logged only when QLog.isColorLevel() is true, and exceptions are swallowed.
 */
package com.tencent.bridge.plugin.security;

import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.mobileqq.pluginsdk.PluginStatic;
import com.tencent.qphone.base.util.QLog;

import java.io.File;

// 插件内部验证工具
public class PluginFileVerifier {

    /**
     * 插件文件是否有效 （通过文件本身的长度和MD5值验证）
     */
    public static boolean isValidPluginFile(PluginInfo info, File file) {
        // Stays false unless every check passes; an exception, such as one from a null info or
        // file, lands in the empty catch and also yields false.
        boolean ret = false;
        try {
            // The length test runs only when mLength is positive. Example: mLength 1024 with a
            // 1000-byte file fails without hashing, while mLength 0 goes straight to the MD5
            // check.
            if (file.exists() && file.isFile()) {
                // check length
                if (info.mLength > 0 && file.length() != info.mLength) {
                    if (QLog.isColorLevel()) {
                        QLog.e("plugin_tag", 2, "isValidPluginFile lenth invalid:" + info.mLength + ", " + file.length());
                    }
                } else {
                    // check md5
                    String md5 = PluginStatic.encodeFile(file.getPath());
                    // The hash comparison ignores case, and a null recorded or computed MD5 counts
                    // as a mismatch.
                    if (info.mMD5 != null && md5 != null && info.mMD5.equalsIgnoreCase(md5)) {
                        ret = true;
                    } else {
                        if (QLog.isColorLevel()) {
                            QLog.e("plugin_tag", 2, "isValidPluginFile md5 invalid:" + md5 + " info:" + info.mMD5);
                        }
                    }
                }

            } else {
                if (QLog.isColorLevel()) {
                    QLog.e("plugin_tag", 2, "isValidPluginFile extapkfile not exist");
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 插件成对出现的两个文件，均有效，才算有效 （通过文件本身的长度和MD5值验证）
     * 通过文件本身的len&md5验证externFile（存储的插件源文件）和launchFile（加载的插件副本）
     */
    public static boolean isValidPluginPair(PluginInfo info, File externFile,
            File launchFile) {
        // Applies the rules of isValidPluginFile to both files: each must exist as a regular file,
        // each length must equal mLength when mLength is positive, and each hash must match
        // info.mMD5.
        boolean ret = false;
        try {
            if (externFile.exists() && externFile.isFile()) {
                if (launchFile.exists() && launchFile.isFile()) {
                    // check length
                    if (info.mLength > 0 && (externFile.length() != info.mLength || launchFile.length() != info.mLength)) {
                        // Only the stored file's length appears in the log, even when the loaded
                        // copy is the one that differs.
                        if (QLog.isColorLevel()) {
                            QLog.e("plugin_tag", 2, "isValidPluginFile lenth invalid:" + info.mLength + ", " + externFile.length());
                        }
                    } else {
                        // check md5
                        String md5ex = PluginStatic.encodeFile(externFile.getPath());
                        // Both files are hashed before any comparison, so a mismatch in the first
                        // still costs a full read of the second.
                        String md5lh = PluginStatic.encodeFile(launchFile.getPath());
                        if (info.mMD5 != null && md5ex != null && md5lh != null
                                && info.mMD5.equalsIgnoreCase(md5ex) && info.mMD5.equalsIgnoreCase(md5lh)) {
                            ret = true;
                        } else {
                            if (QLog.isColorLevel()) {
                                QLog.e("plugin_tag", 2, "isValidPluginFile md5 invalid:" + md5ex + " launch:" + md5lh);
                            }
                        }
                    }

                } else {
                    if (QLog.isColorLevel()) {
                        QLog.e("plugin_tag", 2, "isValidPluginFile launchapkfile not exist");
                    }
                }
            } else {
                if (QLog.isColorLevel()) {
                    QLog.e("plugin_tag", 2, "isValidPluginFile extapkfile not exist");
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }
}
