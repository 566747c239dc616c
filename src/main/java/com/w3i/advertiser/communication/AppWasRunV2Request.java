/*
 * Does for app-run events what the action request does for actions: the constructor fixes the POST
 * endpoint and type name, setAppId stores the application id and marks the request ready, and
 * generateRequest builds the body from that id and the current device.
 */
package com.w3i.advertiser.communication;

import com.w3i.advertiser.AdvertiserJsonRequestManager;
import com.w3i.advertiser.AdvertiserSharedData;
import com.w3i.advertiser.Device;
import com.w3i.advertiser.DeviceManager;
import com.w3i.common.Request;
import com.w3i.common.Response;

public class AppWasRunV2Request extends Request {

    private int appId;
    /**
     * False until setAppId runs, and shouldExecute reports it, so a request whose appId is still
     * at its default of 0 is not marked for execution.
     */
    private boolean shouldExecute = false;


    public AppWasRunV2Request() {
        this.setUrl("https://api.tracking.example/PublicServices/MobileTrackingApiRestV1.svc/AppWasRunV2/Put");
        this.setHttpAction(HTTP_ACTION.POST);
        this.setRequestType("AppWasRunV2");
    }

    @Override
    public Response generateResponse() {
        return new AppWasRunV2Response();
    }

    @Override
    public void generateRequest() {
        Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());
        AdvertiserJsonRequestManager jsonRequestManager = new AdvertiserJsonRequestManager(device);

        String request = jsonRequestManager.getAppWasRunV2RequestBody(appId);

        this.setRequest(request);
    }

    @Override
    public boolean shouldExecute() {
        return shouldExecute;
    }

    public void setAppId(int appId) {
        this.appId = appId;
        this.shouldExecute = true;
    }
}
