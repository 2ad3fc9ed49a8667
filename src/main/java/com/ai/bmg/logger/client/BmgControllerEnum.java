/*
 * Controller names that RestTemplateClient puts right after the base URL.
 */
package com.ai.bmg.logger.client;

public enum BmgControllerEnum {

    domainController,
    bmgLogController

}
