package com.dordavel.channel.plugin.android.model.rest;

/**
 * One condition of a push bot's target: the key compared, the operator and the value.
 */
public class TargetCondition {
    private String key;
    private String operator;
    private String value;
}
