/*
 * Holds a push bot's settings: whether it runs, its target conditions, its goal type and goal
 * event, whether it runs while away, and its trigger event and delay.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.support.annotation.NonNull;

import com.dordavel.channel.plugin.android.model.entity.Entity;

import java.util.ArrayList;
import java.util.List;

public class PushBot implements Entity {

    private String id;
    private Boolean run;
    private List<List<TargetCondition>> target;
    private String goalType;
    private String goalEventName;
    private Boolean runOnAway;
    private String triggerEvent;
    private Integer triggerDelay;

    @Override
    public String getId() {
        return id;
    }

    public Boolean getRun() {
        return run;
    }

    /**
     * A null target yields a new empty list on each call, so anything added to that list is not
     * kept in this object. A non-null target is returned as the same stored list.
     */
    @NonNull
    public List<List<TargetCondition>> getTarget() {
        if (target == null) {
            return new ArrayList<>();
        }

        return target;
    }

    public String getGoalType() {
        return goalType;
    }

    public String getGoalEventName() {
        return goalEventName;
    }

    public Boolean getRunOnAway() {
        return runOnAway;
    }

    public String getTriggerEvent() {
        return triggerEvent;
    }

    public Integer getTriggerDelay() {
        return triggerDelay;
    }
}
