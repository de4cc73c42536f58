/*
 * Part of the authentication server stand-in (not the real RBA server): its access data, read from a plain text
 * file, one entry a line, '#' starts a comment:
 *
 *   device NAME CLASS FRONTEND SERVER        a device of CLASS, run by the SERVER process on the FRONTEND computer
 *   rule CLASS PROPERTY OPERATION ROLE ...   the roles that may perform OPERATION (get, set, monitor) on PROPERTY
 *                                            of the devices of CLASS; PROPERTY and OPERATION may be * (any)
 *   mcs ROLE CLASS PROPERTY                  settings of PROPERTY of the devices of CLASS are signed by the MCS role
 *
 * From these it answers access checks and builds the access maps (for each device class, the rules of the class and
 * the devices it covers) of classes, front-ends or servers.
 */
package cern.accsoft.security.rba.stub;

import cern.accsoft.security.rba.authorization.AccessMapCommand;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccessRules {

    private static final String ANY = "*";

    /** device name → { class, front-end, server } */
    private final Map<String, String[]> devices = new LinkedHashMap<String, String[]>();
    /** { class, property, operation, role ... } */
    private final List<String[]> rules = new ArrayList<String[]>();
    /** { role, class, property } */
    private final List<String[]> mcsRoles = new ArrayList<String[]>();

    /**
     * @param file the access file
     * @throws IOException if it can't be read
     * @throws IllegalArgumentException if a line is malformed (the message names the line)
     */
    public AccessRules(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split("\\s+");
            if (words[0].equals("device") && words.length == 5) {
                devices.put(words[1], Arrays.copyOfRange(words, 2, 5));
            } else if (words[0].equals("rule") && words.length >= 5) {
                rules.add(Arrays.copyOfRange(words, 1, words.length));
            } else if (words[0].equals("mcs") && words.length == 4) {
                mcsRoles.add(Arrays.copyOfRange(words, 1, 4));
            } else {
                throw new IllegalArgumentException(file + ":" + (i + 1) + ": not a device, rule or mcs line: " + line);
            }
        }
    }

    /**
     * @param device the device name; null or empty for the class as a whole
     * @return true if one of the roles may perform the operation on the property; false also for a device that is
     *         not of the class
     */
    public boolean isAuthorized(Collection<String> roles, String deviceClass, String device, String property,
            String operation) {
        if (!isOfClass(device, deviceClass)) {
            return false;
        }
        for (String[] rule : rules) {
            if (rule[0].equals(deviceClass) && matches(rule[1], property) && matches(rule[2], operation)
                    && !Collections.disjoint(roles, Arrays.asList(rule).subList(3, rule.length))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the MCS role signing settings of the property, or null if none does (or the device is not of the class)
     */
    public String getMcsRole(String deviceClass, String device, String property) {
        if (isOfClass(device, deviceClass)) {
            for (String[] mcs : mcsRoles) {
                if (mcs[1].equals(deviceClass) && mcs[2].equals(property)) {
                    return mcs[0];
                }
            }
        }
        return null;
    }

    /**
     * Builds the access maps of the named classes, front-ends or servers.
     * 
     * @return the server log: one line per map, with its rules and devices when verbose
     * @throws IllegalArgumentException for a name the data does not know; no map is built then
     */
    public String buildMaps(AccessMapCommand command, String[] names, boolean verbose) {
        Map<String, Map<String, List<String>>> maps = new LinkedHashMap<String, Map<String, List<String>>>();
        for (String name : names) {
            Map<String, List<String>> classDevices = new LinkedHashMap<String, List<String>>();
            int column = command == AccessMapCommand.MAPS_FOR_SERVER ? 2
                    : command == AccessMapCommand.MAPS_FOR_FRONT_END ? 1 : 0;
            for (Map.Entry<String, String[]> device : devices.entrySet()) {
                if (device.getValue()[column].equals(name)) {
                    classDevices.computeIfAbsent(device.getValue()[0], k -> new ArrayList<String>()).add(device.getKey());
                }
            }
            if (column == 0 && classDevices.isEmpty() && rules.stream().anyMatch(rule -> rule[0].equals(name))) {
                classDevices.put(name, new ArrayList<String>());
            }
            if (classDevices.isEmpty()) {
                String[] kinds = { "device class", "front-end", "server" };
                throw new IllegalArgumentException("Unknown " + kinds[column] + ": " + name);
            }
            maps.put(name, classDevices);
        }
        StringBuilder log = new StringBuilder();
        for (Map.Entry<String, Map<String, List<String>>> map : maps.entrySet()) {
            for (Map.Entry<String, List<String>> classDevices : map.getValue().entrySet()) {
                String deviceClass = classDevices.getKey();
                List<String[]> classRules = new ArrayList<String[]>();
                for (String[] rule : rules) {
                    if (rule[0].equals(deviceClass)) {
                        classRules.add(rule);
                    }
                }
                log.append(command == AccessMapCommand.MAPS_FOR_CLASS_TEST ? "Test access map" : "Access map")
                        .append(" of class ").append(deviceClass);
                if (!map.getKey().equals(deviceClass)) {
                    log.append(" for ").append(map.getKey());
                }
                log.append(": ").append(classDevices.getValue().size()).append(" devices, ")
                        .append(classRules.size()).append(" rules\n");
                if (verbose) {
                    log.append("    devices: ").append(String.join(", ", classDevices.getValue())).append('\n');
                    for (String[] rule : classRules) {
                        log.append("    ").append(rule[1]).append(' ').append(rule[2]).append(": ")
                                .append(String.join(", ", Arrays.asList(rule).subList(3, rule.length))).append('\n');
                    }
                }
            }
        }
        return log.toString();
    }

    private boolean isOfClass(String device, String deviceClass) {
        return device == null || device.isEmpty()
                || (devices.containsKey(device) && devices.get(device)[0].equals(deviceClass));
    }

    private static boolean matches(String pattern, String value) {
        return pattern.equals(ANY) || pattern.equals(value);
    }
}
