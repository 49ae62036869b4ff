/*
 * Holds a list of Script objects and returns that same list reference, which may be null.
 */
package com.dordavel.channel.plugin.android.model.wrapper;

import com.dordavel.channel.plugin.android.model.rest.Script;

import java.util.List;

public class ScriptsWrapper {

    private List<Script> scripts;

    public List<Script> getScripts() {
        return scripts;
    }
}
