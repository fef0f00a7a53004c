package com.garsavel.laboratory.base;

public interface Config {

    String DOMAIN3 = "http://api.service.example";

    /**
     * The same host over HTTPS, for the requests that carry login data and session tokens.
     */
    String DOMAIN3_HTTPS = "https://api.service.example";

    String PREFERENCE = "preference";

    /**
     * The apkIsbn value is appended by the caller, so this must stay the last parameter.
     */
    String LOGIN_URL = DOMAIN3_HTTPS + "/api/jxwuser/login?apkIsbn=";

    String CUSTOMISBN = "customIsbn";

    String TIMESTAMP_URL = DOMAIN3 + "/api/jxwuser/timestamp";

    String CHECK_TOKEN_URL = DOMAIN3_HTTPS + "/api/jxwuser/checktoken?token=";

    /**
     * The subject name is appended directly; results are capped at 80.
     */
    String FILE_SEARCH_URL = DOMAIN3 + "/api/jxwflash/list?limit=80&subjectName="; //参数：学科名称

}
