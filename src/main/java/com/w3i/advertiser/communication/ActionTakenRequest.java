/*
 * Describes one POST that reports an action: the constructor fixes the endpoint, method and type
 * name, setActionId stores the id and marks the request ready, generateRequest turns that id into
 * a body through the device-backed JSON manager, and generateResponse supplies the matching
 * response object.
 */
package com.w3i.advertiser.communication;

import com.w3i.advertiser.AdvertiserJsonRequestManager;
import com.w3i.advertiser.AdvertiserSharedData;
import com.w3i.advertiser.Device;
import com.w3i.advertiser.DeviceManager;
import com.w3i.common.Request;
import com.w3i.common.Response;

public class ActionTakenRequest extends Request {
    
    private int actionId;
    /**
     * Stays false until setActionId is called, so a request built without an id is never executed.
     */
    private boolean shouldExecute = false;

    
    public ActionTakenRequest() {
        this.setUrl("https://api.tracking.example/PublicServices/MobileTrackingApiRestV1.svc/ActionTaken/Put");
        this.setHttpAction(HTTP_ACTION.POST);
        this.setRequestType("ActionTaken");
    }


    @Override
    public Response generateResponse() {
        return new ActionTakenResponse();
    }
    
    @Override
    public void generateRequest() {
        // The device is looked up from the shared context when the body is built, so the context
        // must already be set, as the W3iConnect constructor does.
        Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());
        AdvertiserJsonRequestManager jsonRequestManager = new AdvertiserJsonRequestManager(device);
        
        String request = jsonRequestManager.getActionTakenRequestBody(actionId);

        this.setRequest(request);
    }

    @Override
    public boolean shouldExecute() {
        return shouldExecute;
    }
    
    public void setActionId(int actionId) {
        this.actionId = actionId;
        this.shouldExecute = true;
    }
}
