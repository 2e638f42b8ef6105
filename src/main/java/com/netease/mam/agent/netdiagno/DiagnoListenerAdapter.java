package com.netease.mam.agent.netdiagno;

import com.netease.mam.agent.upload.DataUploader;

/**
 * Connects a request to the app's listener: a diagnosis runs only while the network may be used,
 * and its result is uploaded when the agent runs, then handed to the listener.
 */
public class DiagnoListenerAdapter {
    private final OnNetDiagnoListener listener;

    public DiagnoListenerAdapter(OnNetDiagnoListener listener) {
        this.listener = listener;
    }

    public boolean onPreDiagnoseStartCheck(DiagnoseRequest request) {
        // Without a domain, or on a network that uploads may not use, the diagnosis is skipped.
        return request.domain != null && NetDiagnoHelper.isNetworkAllowed();
    }

    public void onDiagnoFinished(NetDiagnoResult result) {
        // The result is uploaded before the listener is told. The upload is skipped for a null
        // result or before the uploader is initialized, but the listener is still called.
        if (result != null && DataUploader.getInstance() != null) {
            DataUploader.getInstance().upload(result);
        }
        if (listener != null) {
            listener.onDiagnoFinished(result);
        }
    }
}
