/*
 * Topic of fixed type 2 that equals another only when it is also a SpecialTopic with the same name
 * and type.
 */
package com.netease.ntespm.socket;

/**
 * 特殊话题，只匹配类型相同且全名称完全一致的
 */
public class SpecialTopic extends Topic {

    public SpecialTopic(String topic) {
        super(topic, 2);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof SpecialTopic) {
            SpecialTopic otherTopic = (SpecialTopic) o;
            return (this.topic == null ? otherTopic.getTopic() == null : this.topic.equals(otherTopic.getTopic()))
                    && this.type == otherTopic.getType();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 17;
        // Null names hash as 17; the type is mixed in as 31 times type, so type 2 XORs the name's
        // hash with 62.
        return ((topic == null ? hash : topic.hashCode())) ^ (31 * type);
    }

}
