// Stand-in for Paytm's PaytmPGService (billing stand-in; see TransactionManager). The app only
// declares fields of this type.
package com.paytm.pgsdk;

public class PaytmPGService {
}
