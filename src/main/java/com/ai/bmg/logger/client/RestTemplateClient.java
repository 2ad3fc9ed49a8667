/*
 * Calls a backend REST service at restTemplate.server.url, building URLs as base/controller/method
 * and sending the token from TokenConfig in a "token" header. One shared RestTemplate, set up in
 * the static block with a custom error handler and a UTF-8 String converter in first place, serves
 * getOne, getList, the enum-based delete and the path-based get, post, put and delete. mod,
 * modList and del each build a plain new RestTemplate, so the custom handler does not apply to
 * them. getList turns the returned JSON list into objects of the requested class through the
 * shared ObjectMapper.
 */
package com.ai.bmg.logger.client;

import com.ai.bmg.logger.config.TokenConfig;
import com.ai.bmg.logger.util.ApplicationUtil;
import com.ai.bmg.logger.util.CustomException;
import com.ai.bmg.logger.util.CustomResponseErrorHandler;
import com.ai.bmg.logger.util.MapUtil;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class RestTemplateClient {
    private static final Log log = LogFactory.getLog(RestTemplateClient.class);
    /**
     * Configured once in the static block and shared by all threads and calls that use it.
     */
    private static RestTemplate restTemplate;
    private static String baseUrl;
    private static ObjectMapper mapper;

    static {
        // The token is requested once while the class loads, before any request; each request asks
        // TokenConfig again for its header value.
        TokenConfig.getInstance().getMyToken();
        restTemplate = new RestTemplate();
        //自定义错误处理方式
        restTemplate.setErrorHandler(new CustomResponseErrorHandler());
        //修改返回值格式成String
        restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(Charset.forName("UTF-8")));

        baseUrl = ApplicationUtil.getStringVal("restTemplate.server.url");
        mapper = new ObjectMapper();
        // These parser features let the mapper accept unquoted field names and single-quoted
        // strings when it reads JSON text.
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
    }

    public static String mod(BmgControllerEnum controllerEnum, String methodName, Object obj) throws Exception {
        String url = baseUrl + "/" + controllerEnum.toString() + "/" + methodName;

        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("token", TokenConfig.getInstance().getMyToken());

        RequestEntity request = null;
        // A null obj sends a POST with no body.
        if (null != obj) {
            request = new RequestEntity(obj, headers, HttpMethod.POST, new URI(url));
        } else {
            request = new RequestEntity(headers, HttpMethod.POST, new URI(url));
        }

        // A new RestTemplate uses Spring's default error handling, so a 4xx or 5xx status throws
        // instead of returning.
        RestTemplate rest = new RestTemplate();
        ResponseEntity<String> resp = rest.exchange(request, new ParameterizedTypeReference<String>() {
        });

        // Only status 200 returns the body; other 2xx codes such as 201 or 204 give null.
        if (resp.getStatusCode() == HttpStatus.OK) {
            return resp.getBody();
        }
        return null;
    }

    public static String modList(BmgControllerEnum controllerEnum, String methodName, List<?> list) throws Exception {
        String url = baseUrl + "/" + controllerEnum.toString() + "/" + methodName;

        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("token", TokenConfig.getInstance().getMyToken());

        RequestEntity request = null;
        // The list goes out as the JSON array body; a null list sends a POST with no body.
        if (null != list) {
            request = new RequestEntity(list, headers, HttpMethod.POST, new URI(url));
        } else {
            request = new RequestEntity(headers, HttpMethod.POST, new URI(url));
        }

        RestTemplate rest = new RestTemplate();
        ResponseEntity<String> resp = rest.exchange(request, new ParameterizedTypeReference<String>() {
        });

        System.out.println("resp status:" + resp.getStatusCode());
        if (resp.getStatusCode() == HttpStatus.OK) {
            return resp.getBody();
        }
        return null;
    }

    /**
     * Deletes through a new RestTemplate and returns the Boolean that the server sends back.
     */
    public static boolean del(BmgControllerEnum controllerEnum, String methodName, Object... param) {
        String url = baseUrl + "/" + controllerEnum.toString() + "/" + methodName;

        // Each param is appended as its own path segment through toString, so params 5 and "a"
        // give .../method/5/a.
        if (param != null && param.length > 0) {
            for (Object par : param) {
                url += ("/" + par);
            }
        }

        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.add("token", TokenConfig.getInstance().getMyToken());
        HttpEntity<String> entity = new HttpEntity<String>(null, headers);
        RestTemplate restTemplate = new RestTemplate();
        // If the response has no body, unboxing the null Boolean on return throws
        // NullPointerException.
        ResponseEntity<Boolean> resultEntity = restTemplate.exchange(url, HttpMethod.DELETE, entity, Boolean.class);
        return resultEntity.getBody();
    }

    public static String delete(BmgControllerEnum controllerEnum, String methodName, Object... param) {
        String url = baseUrl + "/" + controllerEnum.toString() + "/" + methodName;

        if (param != null && param.length > 0) {
            for (Object par : param) {
                url += ("/" + par);
            }
        }

        try {
            HttpHeaders headers = new HttpHeaders();
            headers.add("token", TokenConfig.getInstance().getMyToken());
            HttpEntity<String> entity = new HttpEntity<String>(null, headers);
            // The shared restTemplate's error handler turns an error status into CustomException.
            restTemplate.exchange(url, HttpMethod.DELETE, entity, String.class);
        } catch (CustomException e) {
            log.error("springboot删除方法出现异常", e);
            // On an error status the error body from CustomException is returned in place of "ok".
            return e.getBody();
        }
        return "ok";
    }

    public static <T> T getOne(BmgControllerEnum controllerEnum, String methodName, Map<String, Object> param, Class tClass) throws Exception {
        String url = baseUrl + "/" + controllerEnum.toString() + "/" + methodName;

        // Each map entry becomes a query parameter, so {id=3} gives .../method?id=3; the builder
        // is created on the first key.
        if (MapUtil.isNotEmpty(param)) {
            UriComponentsBuilder builder = null;
            for (String key : param.keySet()) {
                if (null == builder) {
                    builder = UriComponentsBuilder.fromUriString(url).queryParam(key, param.get(key));
                } else {
                    builder.queryParam(key, param.get(key));
                }
            }

            url = builder.toUriString();
        }

        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.add("token", TokenConfig.getInstance().getMyToken());
        HttpEntity<String> entity = new HttpEntity<String>(null, headers);
        // The shared template's converters turn the body into tClass.
        ResponseEntity<T> resultEntity = restTemplate.exchange(url, HttpMethod.GET, entity, tClass);
        return resultEntity.getBody();
    }

    public static <T> List<T> getList(BmgControllerEnum controllerEnum, String methodName, Map<String, Object> param, Class tClass) throws Exception {
        String url = baseUrl + "/" + controllerEnum.toString() + "/" + methodName;

        if (MapUtil.isNotEmpty(param)) {
            UriComponentsBuilder builder = null;
            for (String key : param.keySet()) {
                Object val = param.get(key);
                // List values are joined with commas: [1,2,3] builds ",1,2,3", and substring(1)
                // drops the leading comma to give key=1,2,3.
                if (val instanceof List) {
                    List valList = (List) val;
                    //遇到空list直接返回空
                    if (CollectionUtils.isEmpty(valList)) {
                        // Any empty list value ends the call with null and no request is sent, not
                        // an empty list.
                        return null;
                    }
                    StringBuilder joinVal = new StringBuilder();
                    for (Object listVal : valList) {
                        joinVal.append(",");
                        joinVal.append(String.valueOf(listVal));
                    }

                    if (null == builder) {
                        builder = UriComponentsBuilder.fromUriString(url).queryParam(key, joinVal.substring(1));
                    } else {
                        builder.queryParam(key, joinVal.substring(1));
                    }
                } else {
                    if (null == builder) {
                        builder = UriComponentsBuilder.fromUriString(url).queryParam(key, param.get(key));
                    } else {
                        builder.queryParam(key, param.get(key));
                    }
                }

            }

            url = builder.toUriString();
        }

        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.add("token", TokenConfig.getInstance().getMyToken());
        HttpEntity<String> entity = new HttpEntity<String>(null, headers);
        // The body is first read as a raw list of maps; convertValue then maps each element to
        // tClass, and a null or empty body yields an empty ArrayList.
        ResponseEntity<List> resultEntity = restTemplate.exchange(url, HttpMethod.GET, entity, List.class);
        List<Map> mapList = resultEntity.getBody();
        List<T> list = new ArrayList<>();
        if (null != mapList && mapList.size() > 0) {
            list = mapper.convertValue(mapList, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, tClass));
        }
        return list;
    }

    /**
     * restful get请求
     */
    public static Object get(String path, Map<String, Object> params) throws Exception {
        log.info("请求路径为" + path);
        // A null or empty path throws before any request.
        if (StringUtils.isEmpty(path)) {
            log.error("RESTFUL 请求路径不可为空");
            throw new Exception("RESTFUL 请求路径不可为空");
        }

        if (MapUtil.isNotEmpty(params)) {
            UriComponentsBuilder builder = null;
            for (String key : params.keySet()) {
                if (null == builder) {
                    builder = UriComponentsBuilder.fromUriString(path).queryParam(key, params.get(key));
                } else {
                    builder.queryParam(key, params.get(key));
                }
            }
            path = builder.toUriString();
        }

        // Without a target class, a JSON body comes back as generic maps and lists.
        return restTemplate.getForObject(path, Object.class);
    }

    public static Object post(String path, Map<String, Object> params) throws Exception {
        if (StringUtils.isEmpty(path)) {
            log.error("RESTFUL 请求路径不可为空");
            throw new Exception("RESTFUL 请求路径不可为空");
        }
        // Params go out as a JSON string body; no Content-Type header is set on this entity.
        String paramsJson = mapper.writeValueAsString(params);
        HttpEntity<String> request = new HttpEntity<>(paramsJson);
        ResponseEntity<String> resultEntity = restTemplate.postForEntity(path, request, String.class);
        // A 2xx other than 200 returns null; error statuses go through the custom error handler.
        if (resultEntity.getStatusCode() == HttpStatus.OK) {
            return resultEntity.getBody();
        }
        return null;
    }

    public static Object put(String path, Map<String, Object> params) throws Exception {
        if (StringUtils.isEmpty(path)) {
            log.error("RESTFUL 请求路径不可为空");
            throw new Exception("RESTFUL 请求路径不可为空");
        }

        try {
            // Params are sent as the request body; true means no RestClientException was thrown.
            restTemplate.put(path, params);
            return true;
        } catch (RestClientException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Object delete(String path, Map<String, Object> params) throws Exception {
        if (StringUtils.isEmpty(path)) {
            log.error("RESTFUL 请求路径不可为空");
            throw new Exception("RESTFUL 请求路径不可为空");
        }

        if (MapUtil.isNotEmpty(params)) {
            // Each entry is appended through its toString, which is key=value for standard maps,
            // so {id=5} gives path/id=5.
            for (Object o : params.entrySet()) {
                path += "/" + o.toString();
            }
        }

        try {
            // Success returns true, and a RestClientException is printed and gives false, both
            // boxed as Object.
            restTemplate.delete(path);
            return true;
        } catch (RestClientException e) {
            e.printStackTrace();
            return false;
        }
    }
}
