/*
 * Starts an embedded one-broker Kafka holding the test topic, points the logger settings at it,
 * then logs one finished record. A plain consumer reads that record back. It is expected to be
 * keyed by the info's unique code, with a value that SerializeUtils turns back into a
 * BmgLoggerInfo whose status is log_finish and whose content is intact.
 */
package com.ai.bmg.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.bmg.logger.api.BmgLogManager;
import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.logger.api.IBmgLogger;
import com.ai.bmg.logger.util.SerializeUtils;

import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

/** bmg.midware.type=kafka, against a broker in this JVM. */
class KafkaModeTest {

    private static EmbeddedKafkaBroker broker;

    @BeforeAll
    static void startBroker() throws Exception {
        // Arguments are one broker, controlled shutdown on, one partition, and the named topic;
        // afterPropertiesSet starts the broker outside any Spring context.
        broker = new EmbeddedKafkaBroker(1, true, 1, "bmg-logger-test");
        broker.afterPropertiesSet();
        // These settings go in before BmgLogManager first loads, since the settings are read once
        // per JVM.
        TestSupport.set("bmg.midware.type", "kafka");
        TestSupport.set("spring.kafka.bootstrap-servers", broker.getBrokersAsString());
        TestSupport.set("spring.kafka.template.default-topic", "bmg-logger-test");
    }

    @AfterAll
    static void stopBroker() {
        broker.destroy();
    }

    @Test
    void recordArrivesOnTheTopic() throws Exception {
        IBmgLogger logger = BmgLogManager.getLogger();
        BmgLoggerInfo info = logger.getLoggerInfo();
        info.addContent("method", "query");
        logger.start(info);
        logger.end();

        Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, broker.getBrokersAsString());
        props.put(ConsumerConfig.GROUP_ID_CONFIG, "test");
        // With earliest, the new group sees the message even though it was sent before the
        // consumer subscribed.
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(Collections.singletonList("bmg-logger-test"));
            ConsumerRecords<String, String> records = ConsumerRecords.empty();
            // Polls up to 20 times, one second each, and stops at the first non-empty batch.
            // Exactly one record is expected, so a duplicate send fails the count.
            for (int i = 0; i < 20 && records.isEmpty(); i++) {
                records = consumer.poll(Duration.ofSeconds(1));
            }
            assertEquals(1, records.count());
            ConsumerRecord<String, String> record = records.iterator().next();
            assertEquals(info.getUniqueCode(), record.key());
            BmgLoggerInfo sent = (BmgLoggerInfo) SerializeUtils.serializeToObject(record.value());
            assertEquals("log_finish", sent.getStatus());
            assertEquals("query", sent.getContent().get("method"));
        }
    }
}
