// Stand-in for the Huawei agent's payment request.
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
	public String productName;
	public String productDesc;
	public String merchantId;
	public String applicationID;
	public String amount;
	public String requestId;
	public int sdkChannel;
	public String merchantName;
	public String serviceCatalog;
	public String country;
	public String currency;
	public String urlVer;
	public String sign;
}
