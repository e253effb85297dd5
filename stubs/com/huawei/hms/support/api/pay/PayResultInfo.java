// Stand-in for the Huawei agent's payment result.
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
}
