/*
 * Runnable that drains a shared queue of diagnosis requests on its own thread. Each request is
 * taken and offered to its callback's pre-check. If the check accepts it, the request is diagnosed
 * through the NetDiagnoService singleton, and the outcome is handed back through onDiagnoFinished.
 * The volatile stopped flag, set by stop(), is read at three points so the loop can end between
 * requests.
 */
package com.netease.mam.agent.netdiagno.impl;

import com.netease.mam.agent.netdiagno.DiagnoseRequest;
import com.netease.mam.agent.netdiagno.NetDiagnoResult;
import com.netease.mam.agent.netdiagno.NetDiagnoseConfig;

import java.util.concurrent.BlockingQueue;

public class DiagnoseWorker implements Runnable{
	private BlockingQueue<DiagnoseRequest> queue;
	private volatile boolean stopped = false;
    private NetDiagnoseConfig config;
	
	public DiagnoseWorker(BlockingQueue<DiagnoseRequest> queue) {
		this.queue = queue;
	}

	@Override
	public void run() {
		while (!stopped && !Thread.currentThread().isInterrupted()) {
			NetDiagnoResult result = null;
			DiagnoseRequest request = null;
            try {
            	request = queue.take();
            	// take() can block for a long time, so if stop() was called meanwhile, the request
            	// just taken is dropped without a callback.
            	if(stopped)
            		return;
                
                if(request.callback != null && request.callback.onPreDiagnoseStartCheck(request)){
                	result = diagnoseRequest(request);
                }
                
            } catch (InterruptedException e) {
            	// When take() throws here, the thread's interrupt flag has been cleared, so the
            	// while condition sees no interrupt and the loop goes on; only stopped ends it.
            	DiagnoseLog.logDebug(e.getMessage());
            } catch(Exception e){
            	DiagnoseLog.logDebug(e.getMessage());
            }
            
            try {
            	// result is still null if the pre-check refused or diagnosis threw, and the
            	// callback receives that null.
            	if(!stopped && request != null && request.callback != null){
            		request.callback.onDiagnoFinished(result);
            	}
            } catch (Exception e){
            	DiagnoseLog.logDebug(e.getMessage());
            }
		}
	}
	
	private NetDiagnoResult diagnoseRequest(DiagnoseRequest request){
		NetDiagnoService diagnoService = NetDiagnoService.getInstance();
		return diagnoService.diagno(request);
	}
	

    public void stop(){
    	stopped = true;
    }
}
