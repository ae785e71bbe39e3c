/*
 * Names the seven billing states getMsg reports: free service, not premium, or subscription or
 * period use, each split by coupon ownership.
 */
package com.mellevan.withsea.more.billing;

public enum BillingUseCase{
    NOT_PREMIUM_SERVICE_AND_FREESERVICE,
    NOT_PREMIUM_SERVICE_AND_HAVE_PERIOD_COUPON,
    NOT_PREMIUM_SERVICE_AND_NOT_HAVE_PERIOD_COUPON,

    USE_SUBSCRIPTION_AND_HAVE_PERIOD_COUPON,
    USE_SUBSCRIPTION_AND_NOT_HAVE_PERIOD_COUPON,

    USE_PERIOD_AND_HAVE_PERIOD_COUPON,
    USE_PERIOD_AND_NOT_HAVE_PERIOD_COUPON,

}
