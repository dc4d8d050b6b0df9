/*
 * Checks plugin APK files against the expected length and digest recorded in a PluginInfo before
 * they are accepted. Each overload runs its checks in order inside a do-while(false) block: any
 * failed check breaks out and leaves the result false, and only reaching the end sets it true. A
 * length of zero or less, or a null digest, in the PluginInfo skips that check. Any exception
 * thrown while checking also yields false.
 */
package com.tencent.bridge.plugin.secure;

import com.tencent.bridge.plugin.data.PluginInfo;
import com.tencent.mobileqq.pluginsdk.PluginStatic;
import com.tencent.qphone.base.util.QLog;

import java.io.File;

public class SecureVerify {

    /**
     * Both files are held to the same expected values, so the pair fails if either one differs.
     * For example, with mLength 1000, files of 1000 and 999 bytes fail at the length check.
     */
    public static boolean isValidPluginFile(final PluginInfo info, final File extapkfile, final File launchapkfile){
        boolean bOk = false;
        try{
            do{
                if(!extapkfile.exists() || !extapkfile.isFile()){
                    if(QLog.isColorLevel()){
                        QLog.e("plugin_tag",2, "isValidPluginFile extapkfile not exist");
                    }
                    break;
                }

                if(!launchapkfile.exists() || !launchapkfile.isFile()){
                    if(QLog.isColorLevel()){
                        QLog.e("plugin_tag",2, "isValidPluginFile launchapkfile not exist");
                    }
                    break;
                }

                if(info.mLength > 0
                        && (extapkfile.length() != info.mLength  || launchapkfile.length() != info.mLength)){
                    if(QLog.isColorLevel()){
                        QLog.e("plugin_tag",2, "isValidPluginFile lenth invalid:"+info.mLength+", " + extapkfile.length());
                    }
                    break;
                }

                String md5 = PluginStatic.encodeFile(extapkfile.getPath());
                String md52 = PluginStatic.encodeFile(launchapkfile.getPath());
                // The comparison ignores case, so the expected and computed strings may differ
                // only in letter case and still pass.
                if(info.mMD5 != null && (!info.mMD5.equalsIgnoreCase(md5) || !info.mMD5.equalsIgnoreCase(md52))){
                    if(QLog.isColorLevel()){
                        QLog.e("plugin_tag",2, "isValidPluginFile md5 invalid:"+md5 + " launch:"+ md52);
                    }
                    break;
                }

                bOk = true;
            }while(false);
        }catch(Exception e){
            bOk = false;
        }
        return bOk;
    }

    /**
     * Runs the same checks in the same order as the two-file form, applied to a single file.
     */
    public static boolean isValidPluginFile(final PluginInfo info, final File extapkfile){
        boolean bOk = false;
        try{
            do{
                if(!extapkfile.exists() || !extapkfile.isFile()){
                    if(QLog.isColorLevel()){
                        QLog.e("plugin_tag",2, "isValidPluginFile extapkfile not exist");
                    }
                    break;
                }

                if(info.mLength > 0 && extapkfile.length() != info.mLength){
                    if(QLog.isColorLevel()){
                        QLog.e("plugin_tag",2, "isValidPluginFile lenth invalid:"+info.mLength+", " + extapkfile.length());
                    }
                    break;
                }

                String md5 = PluginStatic.encodeFile(extapkfile.getPath());

                if(info.mMD5 != null && !info.mMD5.equalsIgnoreCase(md5)){
                    if(QLog.isColorLevel()){
                        QLog.e("plugin_tag",2, "isValidPluginFile md5 invalid:"+md5 + " info:"+ info.mMD5);
                    }
                    break;
                }

                bOk = true;
            }while(false);
        }catch(Exception e){
            bOk = false;
        }
        return bOk;
    }
}
