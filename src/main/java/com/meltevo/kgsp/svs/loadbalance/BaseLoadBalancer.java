/*
 * Tracks service nodes in two synchronized lists: one for nodes reported alive and one for nodes
 * reported down, with at most one entry per id in each. addServiceNodes sorts each incoming node
 * by its isAlive flag into one list or the other. markServiceNodeDown moves a node from the up
 * list to the down list, and getAllServiceNodes returns a snapshot of both.
 */
package com.meltevo.kgsp.svs.loadbalance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseLoadBalancer extends AbstractLoadBalancer {

    protected volatile List<ServiceNode> upServiceNodeList = Collections.synchronizedList(new ArrayList<ServiceNode>());
    protected volatile List<ServiceNode> downServiceNodeList = Collections.synchronizedList(new ArrayList<ServiceNode>());

    @Override
    public void addServiceNode(ServiceNode serviceNode) {

    }

    @Override
    public void delServiceNode(ServiceNode serviceNode) {

    }

    @Override
    public ServiceNode chooseServiceNode() {
        return null;
    }

    @Override
    public void addServiceNodes(List<ServiceNode> newServiceNodes) {
        // A null or empty list leaves both lists unchanged.
        if(newServiceNodes == null || newServiceNodes.size() == 0){
            return;
        }
        for(int i =0; i<newServiceNodes.size(); i++)  {
            ServiceNode node=newServiceNodes.get(i);
            if(node.isAlive()){
                addUpServiceNode(node);
            }else{
                addDownServiceNode(node);
            }
        }
    }

    protected void addUpServiceNode(ServiceNode newServiceNode) {
        // Rejects nodes whose flag does not match this list, so the up list only ever receives
        // alive nodes.
        if(newServiceNode == null || ( ! newServiceNode.isAlive())){
            return;
        }
        // Linear scan by id: if the id is already present, the existing entry is kept and the new
        // object is dropped, so adding a second node with id "a" changes nothing.
        for(int i =0; i<upServiceNodeList.size(); i++)  {
            ServiceNode node= upServiceNodeList.get(i);
            if(node.getId().equals(newServiceNode.getId())){
                //already exist
                return;
            }
        }
        //not exist
        upServiceNodeList.add(newServiceNode);
    }

    protected void addDownServiceNode(ServiceNode newServiceNode) {
        if(newServiceNode == null || newServiceNode.isAlive()){
            return;
        }
        for(int i =0; i<downServiceNodeList.size(); i++)  {
            ServiceNode node=downServiceNodeList.get(i);
            if(node.getId().equals(newServiceNode.getId())){
                //already exist
                return;
            }
        }
        //not exist
        downServiceNodeList.add(newServiceNode);
    }

    public void markServiceNodeDown(ServiceNode serviceNode) {
        for(int i =0; i<upServiceNodeList.size(); i++) {
            ServiceNode node = upServiceNodeList.get(i);
            if(node.getId().equals(serviceNode.getId())){
                // The flag is cleared before the hand-off because addDownServiceNode rejects nodes
                // that are still alive.
                node.setAlive(false);
                upServiceNodeList.remove(i);
                addDownServiceNode(node);
            }
        }
    }

    public List<ServiceNode> getReachableServiceNodes() {
        // Returns the list field itself, not a copy, so callers see later additions and removals.
        return upServiceNodeList;
    }

    @Override
    public List<ServiceNode> getAllServiceNodes() {
        // Builds a fresh list with the up nodes first, then the down nodes; changing it does not
        // touch the balancer.
        List<ServiceNode> list = new ArrayList<ServiceNode>();
        list.addAll(upServiceNodeList);
        list.addAll(downServiceNodeList);
        return list;
    }
}
