/*
 * Builds the house.search request from a login id and a city id, plus optional filters the caller
 * assigns to the public fields after construction. The constructor fills in defaults: listing
 * types 1, 2 and 4 but not 8, one occupant, ten results per page and sorting by update time. The
 * coordinates are boxed Doubles, so they can stay null when unset, while the int filters start at
 * 0.
 */
package com.talvovio.android.network.entity.house;

import com.google.gson.annotations.Expose;
import com.talvovio.android.network.base.ReqBase;

public class ReqSearchFilter extends ReqBase {
    
    /**
     * 排序方式
     */
    public enum SortType {
        
        /** 更新时间 */
        T, // 时间
        
        /** 离地铁距离 */
        L, // 地铁距离
        
        /** 受欢迎程度 */
        H, // 受欢迎程度
        
        /** 离指定位置距离 */
        D, // 离指定位置距离
    }
    

    // [必选]登陆信息
    public String LoginId;

    // [必选]城市编号格式
    public String CityId;

    // [可选]区域编号
    public String DistrictId;

    // [可选]社区编号
    public String BoroughId;

    // [可选]价格区间
    public String Price;

    // [可选]房间设施编号,编号以","隔开，如200,33,53
    public String RoomFacility;

    // [可选]房子设施编号,编号以","隔开，如200,33,53
    public String HouseFacility;

    // [可选]外部环境设施编号,编号以","隔开，如200,33,53
    public String OutFacility;

    // [可选]爱好
    public String Hobby;
    
    // [可选]关键字
    public String KeyWord;
    
    public String LineId;

    // 性别
    public int Sex;

    // 入住人数
    public int MaxPeople;

    public int Occupation;

    public int Star;

    public int Age;

    /**
     * CityName is the only field here marked with Expose; what that changes depends on how the
     * Gson instance handling this object is configured.
     */
    @Expose
    public String CityName;

    // [可选]指定城市坐标
    public Double GoogleLat; // 指定城市坐标lat	

    public Double GoogleLng; // 指定城市坐标lng

    // [可选]分期月数
    public int Instalment;

    // [可选]排序方式,默认以时间排序[更新时间:时间（默认排序方式）; 离地铁距离:地铁距离; 受欢迎程度:受欢迎程度; 离指定位置距离:离指定位置距离]
    public SortType Sort;

    // [可选]出租房屋类型（房源类型,1:位于公寓的房屋出租;2:位于独立楼的房屋出租;4:招租同住;8:出售房屋）
    public int Type;

    // [可选]页码
    public int Page;

    // [可选]一页获取的个数
    public int Limit;

    public ReqSearchFilter(String loginId, String cityId) {
        this.LoginId = loginId;
        this.CityId = cityId;

        // 默认不显示出售房屋
        this.Type = 1 | 2 | 4; // 001 | 010 | 100

        // 默认入住人数为一个
        this.MaxPeople = 1;

        // Page is not set here and stays 0 unless the caller assigns it; only Limit gets a value.
        this.Limit = 10; // 每页10条

        // 默认以时间排序
        this.Sort = SortType.T;
    }

    @Override
    public String getMethod() {
        return "house.search";
    }

}
