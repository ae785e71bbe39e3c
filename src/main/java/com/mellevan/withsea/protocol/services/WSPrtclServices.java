package com.mellevan.withsea.protocol.services;

/**
 * useYN defaults to Y (in use); any value other than Y or N is not defined by these notes.
 */
public class WSPrtclServices {
//    serviceCode			    (String)	서비스 코드
//    serviceName           (String)	서비스명
//    createDate            (String)	서비스 생성일자
//    finishDate		        (String)	서비스 만료일자
//    useYN                 (String)	서비스 사용여부  (Y : 사용(Default), N : 미사용
    public final static String serviceCode = "serviceCode";
    public final static String serviceName = "serviceName";
    public final static String createDate = "createDate";
    public final static String finishDate = "finishDate";
    public final static String useYN = "useYN";
}
