/*
 * Stand-in for the billing SDK's request to buy game currency (com.tencent.midas, not available
 * here): saveValue is the amount.
 */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
