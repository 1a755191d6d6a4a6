{"mode":"pull","confList":[{"module":"netvision"}]}
