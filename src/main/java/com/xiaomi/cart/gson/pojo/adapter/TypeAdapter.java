/*
 * Holds the shared Gson type tokens, custom deserializers and two Gson instances used to turn cart
 * JSON into beans. INSTANCE_GSON reads only @Expose fields and sends five declared types through
 * the nested deserializers. Those deserializers reshape the server's JSON: an object keyed by ids
 * becomes a list, a string that holds JSON becomes a bean, an object of lists becomes a
 * YouPinBargainBean, and an insurance array or a single insurance object both become a list.
 * Static fields initialise in textual order, so the tokens and adapter instances must stay
 * declared above INSTANCE_GSON, which reads them.
 */
package com.xiaomi.cart.gson.pojo.adapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.gson.pojo.bean.InsuranceBean;
import com.xiaomi.cart.gson.pojo.bean.Recommend;
import com.xiaomi.cart.gson.pojo.bean.SelectInfoBean;
import com.xiaomi.cart.gson.pojo.bean.StringMapBean;
import com.xiaomi.cart.gson.pojo.bean.YouPinBargainBean;
import com.xiaomi.cart.gson.pojo.bean.YouPinBargainItemBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TypeAdapter {

    /**
     * Intermediate map shapes: the adapters below and BargainBean.parseBargainBean parse into
     * these first, then flatten or wrap the result.
     */
    public static final Type BargainBeanType = new TypeToken<Map<String, BargainBean>>(){}.getType();
    public static final Type YouPinBargainItemBeanType = new TypeToken<Map<String, List<YouPinBargainItemBean>>>(){}.getType();
    public static final Type SELECT_INFO_TYPE = new TypeToken<Map<String, SelectInfoBean>>(){}.getType();
    public static final Type STRING_MAP_TYPE = new TypeToken<Map<String, String>>(){}.getType();

    /**
     * Registration keys for INSTANCE_GSON. An adapter applies only where a bean field's declared
     * type matches the token exactly, e.g. a field typed List<SelectInfoBean>.
     */
    public static final Type InsuranceBeanListType = new TypeToken<List<InsuranceBean>>(){}.getType();
    public static final Type MapBeanType = new TypeToken<StringMapBean>(){}.getType();
    public static final Type YouPinBargainBeanType = new TypeToken<YouPinBargainBean>(){}.getType();
    public static final Type AttrExtBeanType = new TypeToken<Recommend.AttrExtBean>(){}.getType();
    public static final Type SelecInfoBeanType = new TypeToken<List<SelectInfoBean>>(){}.getType();


    public static final InsuranceBeanTypeAdapter insuranceAdapter = new InsuranceBeanTypeAdapter();
    public static final MapBeanTypeAdapter mapAdapter = new MapBeanTypeAdapter();
    public static final SelecInfoBeanTypeAdapter selectAdapter = new SelecInfoBeanTypeAdapter();
    public static final AttrExtBeanTypeAdapter attrExtAdapter = new AttrExtBeanTypeAdapter();
    public static final YouPinBargainBeanTypeAdapter youpinBargainAdapter = new YouPinBargainBeanTypeAdapter();


    public static final Gson SIMPLE_GSON = new Gson();

    public static final Gson INSTANCE_GSON = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(InsuranceBeanListType, insuranceAdapter)
            .registerTypeAdapter(MapBeanType, mapAdapter)
            .registerTypeAdapter(SelecInfoBeanType, selectAdapter)
            .registerTypeAdapter(YouPinBargainBeanType, youpinBargainAdapter)
            .registerTypeAdapter(AttrExtBeanType, attrExtAdapter)
            .create();

    public static class SelecInfoBeanTypeAdapter implements JsonDeserializer<List<SelectInfoBean>>{

        @Override
        public List<SelectInfoBean> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Only an object is accepted; any other element yields null. For {"a":{..},"b":{..}}
            // the result is a two-item list in the map's iteration order, and the keys "a" and "b"
            // are dropped.
            if(json.isJsonObject()){

                // Parsing through the context rather than SIMPLE_GSON keeps INSTANCE_GSON's
                // @Expose filter and adapters in force for SelectInfoBean's own fields.
                Map<String, SelectInfoBean> map = context.deserialize(json, SELECT_INFO_TYPE);
                List<SelectInfoBean> selectInfoBeanList = new ArrayList<>(map.size());
                for(String key : map.keySet()){
                    selectInfoBeanList.add(map.get(key));
                }
                return selectInfoBeanList;
            }
            return null;
        }

    }

    public static class AttrExtBeanTypeAdapter implements JsonDeserializer<Recommend.AttrExtBean> {

        @Override
        public Recommend.AttrExtBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Here the value arrives as a JSON string whose text is itself JSON, e.g.
            // "{\"k\":\"v\"}", so it is parsed a second time. Objects and arrays return null.
            // Malformed inner text throws JsonSyntaxException to the caller.
            if (json.isJsonPrimitive()) {
                String jsonStr = json.getAsString();
                Recommend.AttrExtBean attrExtBean = SIMPLE_GSON.fromJson(jsonStr, Recommend.AttrExtBean.class);
                return attrExtBean;
            }
            return null;
        }
    }


    public static class YouPinBargainBeanTypeAdapter implements JsonDeserializer<YouPinBargainBean> {

        @Override
        public YouPinBargainBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json.isJsonObject()) {
                Map<String, List<YouPinBargainItemBean>> map = context.deserialize(json, YouPinBargainItemBeanType);

                // An empty object {} gives null rather than an empty bean. flatData is called only
                // after setBargainMap has stored the map.
                if (map.size() != 0) {
                    YouPinBargainBean youPinBargainBean = new YouPinBargainBean();
                    youPinBargainBean.setBargainMap(map);
                    youPinBargainBean.flatData();
                    return youPinBargainBean;
                }

            }
            return null;
        }
    }

    public static class MapBeanTypeAdapter implements JsonDeserializer<StringMapBean>{
        @Override
        public StringMapBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if(json.isJsonObject()){
                StringMapBean stringMapBean = new StringMapBean();
                // The raw Map cast is needed because setValueMap's parameter type is not inferred
                // from the Type-based deserialize call. Non-object input yields null.
                stringMapBean.setValueMap((Map) context.deserialize(json, STRING_MAP_TYPE));
                return stringMapBean;
            }
            return null;
        }
    }

    public static class InsuranceBeanTypeAdapter implements JsonDeserializer<List<InsuranceBean>> {
        @Override
        public List<InsuranceBean> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Never returns null. An array is mapped element by element. A non-empty object
            // becomes a one-item list. An empty object or any primitive gives an empty list, so
            // [{..},{..}] gives 2 items and {} gives 0.
            List<InsuranceBean> insuranceBeanList = new ArrayList<>();

            if (json.isJsonArray()) {
                for(JsonElement jsonElement : json.getAsJsonArray()){

                    insuranceBeanList.add((InsuranceBean) context.deserialize(jsonElement, InsuranceBean.class));
                }
            } else if (json.isJsonObject()) {
                JsonObject jsonObject = (JsonObject) json;
                if (jsonObject.size() > 0) {
                    // 单个非空对象按一个保险处理
                    insuranceBeanList.add((InsuranceBean) context.deserialize(json, InsuranceBean.class));
                }
            }


            return insuranceBeanList;
        }
    }

}
