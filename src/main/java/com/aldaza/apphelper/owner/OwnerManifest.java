/*
 * Plain data holder that Gson fills from the signed manifest JSON, matching each field name to a
 * JSON key.
 */
package com.aldaza.apphelper.owner;

import com.aldaza.apphelper.utils.jar.JarModelList;

import java.util.List;

public class OwnerManifest {
    public int schema;
    public String owner;
    public boolean coreSwitch;
    public List<String> r2Allowlist;
    public List<JarModelList.JarModel> jarList;
}
