/*
 * Pairs an EventState with an untyped payload; postEvent in Common and BaseActivity builds one and
 * posts it on the default EventBus, and both fields are final, so a message never changes after
 * posting.
 */
package com.valtabex.android.common.event;

/**
 * An EventBus message: what happened and the value that goes with it.
 */
public class EventMessage {

    public enum EventState {
        LOGIN_SUCCESS,
        WECHAT_LOGIN_OK,
        WECHAT_LOGIN_ERR,
        authorization_success,
        LOCATION_SUCCESS,
        FILTER_CONFIRM,
        INDUSTRY_SELECT,
        REGION_SELECT,
        WORK_AREA_SELECT,
        ASK_SUBMIT
    }

    private final EventState state;
    private final Object object;

    public EventMessage(EventState state, Object object) {
        this.state = state;
        this.object = object;
    }

    public EventState getState() {
        return state;
    }

    public Object getObject() {
        return object;
    }
}
