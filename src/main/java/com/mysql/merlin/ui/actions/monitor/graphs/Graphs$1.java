package com.mysql.merlin.ui.actions.monitor.graphs;
