/*
 * Holds the list of profile bot schemas and returns it as is, so a missing list comes back as
 * null.
 */
package com.dordavel.channel.plugin.android.model.repo;

import com.dordavel.channel.plugin.android.model.rest.ProfileBotSchema;

import java.util.List;

public class ProfileBotSchemasRepo {
    // Part.

    private List<ProfileBotSchema> profileBotSchemas;

    // Accessor.

    public List<ProfileBotSchema> getProfileBotSchemas() {
        return profileBotSchemas;
    }
}
