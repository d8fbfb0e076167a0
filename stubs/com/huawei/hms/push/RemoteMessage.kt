// Stand-in for the Huawei push client's push message (no registry here serves that SDK).
package com.huawei.hms.push

class RemoteMessage(val dataOfMap: Map<String, String>)
