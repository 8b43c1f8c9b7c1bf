/*
 * Turns a numeric action code into a handler object that acts on a scan result. Every call builds
 * a fresh instance, so no handler state is shared between scans, and the method never returns
 * null.
 */
package com.calvivik.view.scanning;

import com.calvivik.view.scanning.dealscan.AccessAddressDeal;
import com.calvivik.view.scanning.dealscan.AddCardDeal;
import com.calvivik.view.scanning.dealscan.ClientDefaultDeal;
import com.calvivik.view.scanning.dealscan.EmptyDeal;
import com.calvivik.view.scanning.dealscan.FlowContentDeal;
import com.calvivik.view.scanning.dealscan.OpenOtherAppDeal;
import com.calvivik.view.scanning.dealscan.RequestThirdServerDeal;
import com.calvivik.view.scanning.dealscan.UseLocalFuncDeal;

public class DealFactory {

    // action_type 为服务端返回的操作执行逻辑
    public static IScanDeal createDealAction(int action_type) {
        IScanDeal scanDeal = null;

        // Codes 0 and 3 and any unlisted value, negative ones included, all fall back to
        // ClientDefaultDeal. For example, 3, 9 and -1 each yield a new ClientDefaultDeal, while 8
        // yields EmptyDeal, which does nothing.
        switch (action_type) {
            case 0:
                scanDeal = new ClientDefaultDeal();
                break;
            case 1:
                scanDeal = new AccessAddressDeal();
                break;
            case 2:
                scanDeal = new FlowContentDeal();
                break;
            case 3:
                scanDeal = new ClientDefaultDeal();
                break;
            case 4:
                scanDeal = new RequestThirdServerDeal();
                break;
            case 5:
                scanDeal = new AddCardDeal();
                break;
            case 6:
                scanDeal = new OpenOtherAppDeal();
                break;
            case 7:
                scanDeal = new UseLocalFuncDeal();
                break;
            case 8:
                scanDeal = new EmptyDeal();
                break;
            default:
                scanDeal = new ClientDefaultDeal();
                break;
        }
        return scanDeal;
    }

}
