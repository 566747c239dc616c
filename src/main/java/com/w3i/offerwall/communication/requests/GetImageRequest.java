package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.common.Response;
import com.w3i.offerwall.communication.responses.GetImageResponse;

/**
 * A request used to download the image at the given URL.
 */
public class GetImageRequest extends Request {

    /**
     * The URL is used as given. A GET sends no body and needs no session.
     */
    public GetImageRequest(String url) {

        setUrl(url);
        setRequestType("GetImage");
        setHttpAction(HTTP_ACTION.GET);
    }

    @Override
    public Response generateResponse() {

        return new GetImageResponse();
    }

    @Override
    public void generateRequest() {
        // Get requests do not send any data
    }

    /**
     * Always executes, independent of any session.
     */
    @Override
    public boolean shouldExecute() {
        return true;
    }
}
