// Stand-in for the Geely (ecarx) voice SDK reply handle com.ecarx.sdk.vrcontrol.common.IResponse.
package com.ecarx.sdk.vrcontrol.common;

public interface IResponse {
}
