/*
 * Holds the ARouter route paths that DispatcherUtils hands to ServiceDispatcher.
 */
package com.module.arouter;

public class ServiceConstant {

    public class Router {
        public static final String NewsService = "/news/NewsService";
        public static final String ImService = "/im/ImService";
        public static final String IntegrationService = "/integration/IntegrationService";

    }

}
