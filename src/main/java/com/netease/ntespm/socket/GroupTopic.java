/*
 * A Topic fixed at type 1 that equals only another GroupTopic with the same topic string, compared
 * null-safely, and the same type.
 */
package com.netease.ntespm.socket;

public class GroupTopic extends Topic {

	public GroupTopic(String topic) {
		super(topic, 1);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GroupTopic) {
			GroupTopic _topic = (GroupTopic) o;
			return (topic == null ? _topic.getTopic() == null : topic
					.equals(_topic.getTopic())) && type == _topic.getType();
		}

		return false;
	}

	@Override
	public int hashCode() {
		// The hash is the topic's hash, or 17 when the topic is null, XORed with 31 * type. For
		// type 1 that is topic.hashCode() ^ 31, and equal objects get equal hashes.
		int result = topic == null ? 17 : topic.hashCode();
		result ^= 31 * type;
		return result;
	}

}
