package com.hivemq.client.mqtt.datatypes;

import com.hivemq.client.internal.mqtt.datatypes.MqttTopicImpl;
import com.hivemq.client.internal.mqtt.datatypes.MqttTopicImplBuilder;

import java.util.List;

/**
 * MQTT 5 Topic Name in an UTF-8 Encoded String.
 */
public interface MqttTopic extends MqttUtf8String {

    /**
     * Separator of the levels of a topic.
     */
    char TOPIC_LEVEL_SEPARATOR = '/';

    /**
     * @param utf8Topic the topic as an UTF-8 string.
     * @return the topic.
     */
    static MqttTopic of(final String utf8Topic) {
        // Delegates to the internal implementation, which owns parsing and validation of the
        // string as a topic name.
        return MqttTopicImpl.of(utf8Topic);
    }

    /**
     * @return a {@link MqttTopicBuilder} for a {@link MqttTopic}.
     */
    static MqttTopicBuilder builder() {
        // Returns a new builder on each call, so builders are never shared between callers.
        return new MqttTopicImplBuilder.Default();
    }

    /**
     * Returns a complete builder seeded with this topic's levels, so further levels can be
     * appended.
     */
    MqttTopicBuilder.Complete extend();

    /**
     * Returns a filter which only matches this topic.
     *
     * @return the topic filter.
     */
    MqttTopicFilter filter();

    /**
     * Returns a list of the levels represented in this topic.
     *
     * @return the list of topic levels.
     */
    List<String> getLevels();

}
