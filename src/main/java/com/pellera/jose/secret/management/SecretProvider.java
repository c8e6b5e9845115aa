/*
 * Owns a secret cache shared by every SecretRequest it creates and, when given a positive TTL, a
 * single background thread that empties the whole cache every TTL milliseconds. newSecretRequest
 * hands the same map to each request, so secrets cached by one request are seen by the others.
 * destroy sets a volatile flag that makes later runs of the task return at once, then shuts the
 * executor down.
 */
package com.pellera.jose.secret.management;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecretProvider {
	private final static Logger logger = LoggerFactory.getLogger(SecretProvider.class);
	
	ConcurrentHashMap<String,SecretContent> secretCache;
	String providerId;
	
	/**
	 * Volatile so the scheduler thread sees the value set by destroy without locking.
	 */
	private volatile boolean cancelCacheRefreshTask = false;
    private ScheduledExecutorService cacheRefreshSvc = null;
    
    /**
     * Used twice by destroy, once after shutdown and once after shutdownNow, so the default of
     * 1000 can block the caller for about 2000 ms.
     */
    private long cacheRefreshTaskShutdownWaitTime = 1000L;//Milliseconds
    
    private void scheduleCacheRefreshTask(long cacheTTL) {
    	cacheRefreshSvc = Executors.newSingleThreadScheduledExecutor();
    	
        // The first clear happens one TTL after construction, then every TTL; for example a TTL of
        // 60000 empties the cache each minute.
        cacheRefreshSvc.scheduleAtFixedRate(new cacheRefreshTask(), 
                cacheTTL, 
                cacheTTL, 
                TimeUnit.MILLISECONDS);
    }

	private class cacheRefreshTask implements Runnable{
		
		public cacheRefreshTask(){
		}

		@Override
	    public void run() {
			if(cancelCacheRefreshTask) {
            	logger.info("Local secret refresh Task is cancelled and will not conduct this task anymore!");
            	return;
            }
			
			// Catching Throwable keeps the fixed-rate schedule alive, since an exception escaping
			// run would stop all later executions.
			try {
				secretCache.clear();
				if(logger.isDebugEnabled())
					System.out.println("Secret Cache is cleared at " + 
				            SecretManagementHelper.currentSystemTime());
			}catch(Throwable e) {
				logger.error("Local Secret refresh task failed!",e);
			}
		}

	}
	
	public void destroy() {
		logger.info("Secret Cache refresh task is to be cancelled!");
		cancelCacheRefreshTask = true;
	
		if(cacheRefreshSvc != null) {
			try {
				cacheRefreshSvc.shutdown();//graceful shutdown
	            if(!cacheRefreshSvc.awaitTermination(cacheRefreshTaskShutdownWaitTime, TimeUnit.MILLISECONDS)) {
	            	logger.info("Cache refresh update Task runs longer than its shutdown wait time. "
	            			    + "force to Cancel currently executing the task!");
	            	cacheRefreshSvc.shutdownNow(); 
	                 if(!cacheRefreshSvc.awaitTermination(cacheRefreshTaskShutdownWaitTime, TimeUnit.MILLISECONDS)) {
	                	 logger.error("Stopping Cache refresh update Task failed!");
	                 }
	            }else {
	            	logger.info("Cache refresh update Task stopped gracefully!");
	            }
	        }catch(InterruptedException e) {
	        	logger.error("(Re-)Cancel the Cache refresh update Task since the current thread also interrupted", e);
	        	cacheRefreshSvc.shutdownNow();
	        	
	        	Thread.currentThread().interrupt();
	        }
		}
	}
	
	/**
	 * No refresh task is started, so cached entries stay until replaced.
	 */
	public SecretProvider(String providerId) {
		secretCache = new ConcurrentHashMap<String,SecretContent>();
		this.providerId = providerId;
	}
	
	public SecretProvider(String providerId,long cacheTTL) {
	    // A wait time of 0 fails the positive check below, so the 1000 ms default stays.
	    this(providerId,cacheTTL,0L);
	}
	
	public SecretProvider(String providerId,long cacheTTL,long cacheRefreshTaskShutdownWaitTime) {
		secretCache = new ConcurrentHashMap<String,SecretContent>();
		this.providerId = providerId;
		
		if(cacheRefreshTaskShutdownWaitTime > 0) {
			this.cacheRefreshTaskShutdownWaitTime = cacheRefreshTaskShutdownWaitTime;
		}
		
		if(cacheTTL > 0) {
		    scheduleCacheRefreshTask(cacheTTL);
		}
	}
	
	public SecretRequest newSecretRequest() 
			throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		return new SecretRequest(providerId,secretCache);
	}
	
}
