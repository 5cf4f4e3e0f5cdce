/*
 * Car record that CreateCustomerCarInfo sends and that GetCustomerCarInfoResponse returns in a
 * list; the dates are longs and the other fields strings.
 */
package com.dorvarel.turkpetrol.api;

public class CarInfo {

    public long InspectionValidityDate;
    public String CarColor;
    public String AcenteName;
    public String TramerNo;
    public String MotorNo;
    public String AcenteNo;
    public String CarType;
    public String PoliceNo;
    public String CarModel;
    public String CarMark;
    public String NationalId;
    public String SasiNo;
    public long TraficStartDate;
    public long StartDate;
    public long EndDate;

}
