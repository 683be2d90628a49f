/*
 * Unpacks a zipped resource archive from a stream during construction and sorts its entries by
 * path pattern into advisor items, graph designs, monitor rules, a readme text and version
 * properties. load registers one visitor per pattern with a HandlerZipInflater and runs forEach
 * once. Each visitor adds to or assigns a field of this object, so the getters return whatever
 * that single pass collected. Every visitor catches failures and logs them to the
 * ResourceContainer under "Advisors" rather than throwing.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.pom.GraphDesign;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.collect.dao.Items;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.util.Version;
import com.mysql.util.zip.HandlerZipInflater;
import com.mysql.util.zip.InputStreamZipInflater;
import com.mysql.util.zip.StringZipVisitor;
import com.mysql.util.zip.ZipInflater;

import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Reads advisor items, rules, graphs, readme and version info from a zipped resource archive.
 */
public class ResourceLoader {
    /**
     * These lists are filled only during construction; each items file that parses adds all of its
     * items, in file order.
     */
    private final List<Item> items = new LinkedList<>();
    private final List<Monitor> rules = new LinkedList<>();
    private final List<GraphDesign> graphs = new LinkedList<>();
    /**
     * version, readme and subscription stay null if no matching entry is visited or its parsing
     * fails. If several entries match, the last one visited overwrites the earlier ones.
     */
    private Version version;
    private String readme;
    private String subscription;
    private final ResourceContainer rc;

    public ResourceLoader(InputStream is, ResourceContainer rc) {
        // rc is assigned before load because the visitors log through it. The visitor fields
        // already exist at this point, since field initializers run before the constructor body.
        this.rc = rc;
        load(is);
    }

    private final StringZipVisitor itemVis = new StringZipVisitor() {
        @Override
        public void go(String name, String contents) {
            // Catching Throwable keeps one malformed file from escaping go. The entry name is
            // logged at ERROR, followed by the throwable itself.
            try {
                Item[] itemList = Items.fromXml(contents).getItemList();
                items.addAll(Arrays.asList(itemList));
                rc.log("Advisors", LogLevel.INFO, "Items loaded from " + name);
            } catch (Throwable t) {
                rc.log("Advisors", LogLevel.ERROR, name);
                rc.log("Advisors", t);
            }
        }
    };

    private final StringZipVisitor graphVis = new StringZipVisitor() {
        @Override
        public void go(String name, String contents) {
            try {
                GraphDesign graph = GraphDesign.fromXml(contents);
                graphs.add(graph);
                rc.log("Advisors", LogLevel.INFO, "Graphs loaded from " + name);
            } catch (Throwable t) {
                rc.log("Advisors", LogLevel.ERROR, name);
                rc.log("Advisors", t);
            }
        }
    };

    private final StringZipVisitor ruleVis = new StringZipVisitor() {
        @Override
        public void go(String name, String contents) {
            try {
                Monitor monitor = Monitor.fromXml(contents);
                rules.add(monitor);
                rc.log("Advisors", LogLevel.INFO, "Monitor loaded from " + name);
            } catch (Throwable t) {
                rc.log("Advisors", LogLevel.ERROR, name);
                rc.log("Advisors", t);
            }
        }
    };

    private final StringZipVisitor readmeVis = new StringZipVisitor() {
        @Override
        public void go(String name, String contents) {
            try {
                readme = contents;
            } catch (Throwable t) {
                rc.log("Advisors", LogLevel.ERROR, name);
                rc.log("Advisors", t);
            }
        }
    };

    /**
     * Reads the raw entry stream as Java properties instead of a string. A missing version key
     * yields Version "0.0.0", and a missing subscription key yields an empty string.
     */
    private final InputStreamZipInflater.Visitor versionPropsVis = new InputStreamZipInflater.Visitor() {
        public void go(String name, InputStream is) {
            try {
                Properties props = new Properties();
                props.load(is);
                version = new Version(props.getProperty("version", "0.0.0"));
                subscription = props.getProperty("subscription", "");
            } catch (Throwable t) {
                rc.log("Advisors", LogLevel.ERROR, name);
                rc.log("Advisors", t);
            }
        }

        // Logs the throwable under "Advisors" with no entry name attached, unlike the catch block
        // in go.
        public void log(Throwable t) {
            rc.log("Advisors", t);
        }
    };

    private void load(InputStream is) {
        ZipInflater zi = new ZipInflater(is);
        HandlerZipInflater hzi = new HandlerZipInflater(zi);
        // Patterns are regexes over entry names; for example, items-core.xml fits this one and
        // en/US/graphs/cpu.xml fits the next.
        hzi.addHandler(new HandlerZipInflater.RegexMatcher("items.+\\.xml"), itemVis);
        hzi.addHandler(new HandlerZipInflater.RegexMatcher("en/US/graphs/.+\\.xml"), graphVis);
        // version.props and README are compared without regard to case.
        hzi.addHandler(new HandlerZipInflater.CaseInsensitiveMatcher("version.props"), versionPropsVis);
        hzi.addHandler(new HandlerZipInflater.CaseInsensitiveMatcher("README"), readmeVis);
        // This broad pattern also matches graph files under en/US/graphs; it is registered after
        // the graph handler.
        hzi.addHandler(new HandlerZipInflater.RegexMatcher("en/US/.+\\.xml"), ruleVis);
        // Runs the single pass over the archive, so the lists are complete once the constructor
        // returns.
        hzi.forEach();
    }

    /**
     * The getters hand out the internal lists and fields themselves, so a caller's changes to a
     * list are seen through this loader.
     */
    public final List<GraphDesign> getGraphs() {
        return graphs;
    }

    public final List<Item> getItems() {
        return items;
    }

    public final List<Monitor> getRules() {
        return rules;
    }

    public final String getReadme() {
        return readme;
    }

    public final String getSubscription() {
        return subscription;
    }

    public final Version getVersion() {
        return version;
    }
}
