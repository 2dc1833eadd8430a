// Stand-in for the OneStore v16 plug-in's response PDU (com.skplanet.dodo.pdu.Response): plain public fields.
package com.skplanet.dodo.pdu;

import java.util.List;

public class Response {

    public String api_version;
    public String identifier;
    public String method;
    public Result result;

    public Response(String apiVersion, String identifier, String method, Result result) {
        this.api_version = apiVersion;
        this.identifier = identifier;
        this.method = method;
        this.result = result;
    }

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
        public int count;
        public List<Product> product;

        public Result(String code, String message, int count, List<Product> product) {
            this(code, message, null, null, count, product);
        }

        public Result(String code, String message, String txid, String receipt, int count, List<Product> product) {
            this.code = code;
            this.message = message;
            this.txid = txid;
            this.receipt = receipt;
            this.count = count;
            this.product = product;
        }
    }

    public static class Product {
        public String appid;
        public String id;
        public String name;
        public String type;
        public String kind;
        public Integer validity;
        public Double price;
        public String startDate;
        public String endDate;
        public Boolean purchasability;
        public Status status;
    }

    public static class Status {
        public String code;
        public String message;

        public Status(String code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
