/*
 * Shortcuts that forward a named method call to the news, IM or integration route through
 * ServiceDispatcher. Each one returns whatever the provider returns, or null when dispatch fails.
 */
package com.module.arouter;

public class DispatcherUtils {

    public static Object callNewsService(String method,Object... params){
        return ServiceDispatcher.dispatch(ServiceConstant.Router.NewsService,method,params);
    }

    /**
     * IM
     */
    public static Object callImService(String method,Object... params){
        return ServiceDispatcher.dispatch(ServiceConstant.Router.ImService,method,params);
    }

    public static Object callIntegrationService(String method,Object... params){
        return ServiceDispatcher.dispatch(ServiceConstant.Router.IntegrationService,method,params);
    }

}
