/*
 * Module update response: availability flag, update title, content and version, all kept as
 * strings.
 */
package com.nornetec.android.srm.model;

public class ModuleInfoResult{

    public static class ModuleInfo{
        public String hasModule;
        public String updateTitle;
        public String updateContent;
        public String moduleVersion;
    }

    public ModuleInfo responseData;

}
