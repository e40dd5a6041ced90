package com.xd.netanalyse;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.xd.netanalyse";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.xd.netanalyse";
  public static final int VERSION_CODE = 100004;
  public static final String VERSION_NAME = "1.0.4";
  public static final String UCLOUD_API = new Object() {
    int tag;

    public String toString() {
      tag = 1661737863 ;
      byte[] bytes = new byte[] {(byte) (-1824393833 >>> 19),(byte) (1265652643 >>> 3),(byte) (-1658427098 >>> 22),(byte) (-909408743 >>> 11),(byte) (1207671625 >>> 11),(byte) (1702823745 >>> 5),(byte) (16982394 >>> 3),(byte) (-804380292 >>> 3),(byte) (-1016144819 >>> 16),(byte) (1706171303 >>> 24),(byte) (-1419348893 >>> 8),(byte) (-1026462884 >>> 11),(byte) (-645970477 >>> 2),(byte) (1313740827 >>> 21),(byte) (-1555076055 >>> 5),(byte) (-1205455071 >>> 12),(byte) (-2009812269 >>> 7),(byte) (-897765863 >>> 8),(byte) (656648617 >>> 11),(byte) (467505033 >>> 10),(byte) (1559561933 >>> 4),(byte) (-1683102834 >>> 13),(byte) (1564878434 >>> 22),(byte) (1404286540 >>> 4),(byte) (-745184537 >>> 4),(byte) (178985887 >>> 11),(byte) (57984935 >>> 19),(byte) (820573589 >>> 18),(byte) (1034800654 >>> 6),(byte) (1471349536 >>> 12),(byte) (1038494080 >>> 3),(byte) (1661737863 >>> 14)};
      return new String(bytes);
    }
  }.toString();
  public static final String UCLOUD_API_IPIP = new Object() {
    int tag;

    public String toString() {
      tag = 537614790 ;
      byte[] bytes = new byte[] {(byte) (105709670 >>> 13),(byte) (1671905992 >>> 19),(byte) (-1070357802 >>> 11),(byte) (-837951281 >>> 21),(byte) (-566594602 >>> 8),(byte) (1416925683 >>> 17),(byte) (199387612 >>> 22),(byte) (1428396409 >>> 3),(byte) (-675580038 >>> 11),(byte) (-2138416949 >>> 1),(byte) (188888908 >>> 4),(byte) (-1705310469 >>> 17),(byte) (1562101105 >>> 22),(byte) (-244987175 >>> 10),(byte) (1393907804 >>> 6),(byte) (838347846 >>> 23),(byte) (-1425355797 >>> 9),(byte) (-1926338666 >>> 16),(byte) (702377656 >>> 5),(byte) (668822302 >>> 3),(byte) (-619497553 >>> 22),(byte) (897740549 >>> 8),(byte) (925837136 >>> 4),(byte) (629772795 >>> 10),(byte) (733526166 >>> 10),(byte) (784796842 >>> 17),(byte) (-2038318457 >>> 10),(byte) (1403237387 >>> 20),(byte) (-1452992059 >>> 3),(byte) (-1987640389 >>> 19),(byte) (-931212395 >>> 4),(byte) (537614790 >>> 3)};
      return new String(bytes);
    }
  }.toString();
}
