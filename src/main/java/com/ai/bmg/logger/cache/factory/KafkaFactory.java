package com.ai.bmg.logger.cache.factory;

import com.ai.bmg.logger.cache.MidwareFactory;
import com.ai.bmg.logger.util.ApplicationUtil;
import com.ai.bmg.logger.util.SerializeUtils;

import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * put sends each value, serialized as RedisFactory stores it, under its key to the topic
 * spring.kafka.template.default-topic on the brokers in spring.kafka.bootstrap-servers, through one
 * producer for all puts. get reads nothing back and always returns null.
 */
public class KafkaFactory extends MidwareFactory {
    private final String topic = ApplicationUtil.getStringVal("spring.kafka.template.default-topic");
    private final Producer<String, String> producer;

    public KafkaFactory() {
        Properties props = new Properties();
        props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, ApplicationUtil.getStringVal("spring.kafka.bootstrap-servers"));
        props.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        props.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        producer = new KafkaProducer<String, String>(props);
    }

    @Override
    public <T> void put(String key, T t) throws Exception {
        // Waiting for the broker's acknowledgement makes a failed send reach the caller.
        producer.send(new ProducerRecord<String, String>(topic, key, SerializeUtils.serialize(t))).get();
    }

    @Override
    public <T> T get(String key) throws Exception {

        return null;
    }
}
