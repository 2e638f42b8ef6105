package com.netease.ntespm.socket;

/**
 * A push topic: its name and its type (1 group, 2 special, 3 multi). A subscription's topic
 * matches a pushed topic of equal name and type.
 */
public class Topic {

	protected String topic;
	protected int type;

	public Topic(String topic, int type) {
		this.topic = topic;
		this.type = type;
	}

	public String getTopic() {
		return topic;
	}

	public int getType() {
		return type;
	}

	public boolean match(Topic other) {
		// Plain equality: same name (two null names also match) and same type.
		return equals(other);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Topic)) {
			return false;
		}
		Topic other = (Topic) o;
		return (topic == null ? other.topic == null : topic.equals(other.topic)) && type == other.type;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: equal name and type give equal hashes. A null name hashes as 17.
		return (topic == null ? 17 : topic.hashCode()) ^ (31 * type);
	}
}
